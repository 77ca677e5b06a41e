package com.ai.android.picker;

public final class R {
    public static final class attr {
        public static final int flingable=0x7f010005;
        public static final int numberPickerDownButtonStyle=0x7f010002;
        public static final int numberPickerInputTextStyle=0x7f010003;
        public static final int numberPickerStyle=0x7f010000;
        public static final int numberPickerUpButtonStyle=0x7f010001;
        public static final int selectionDivider=0x7f010006;
        public static final int selectionDividerHeight=0x7f010007;
        public static final int selectionDividersDistance=0x7f010008;
        public static final int solidColor=0x7f010004;
    }
    public static final class drawable {
        public static final int dialog_set_time_divider=0x7f020036;
        public static final int ic_launcher=0x7f020044;
        public static final int np_numberpicker_down_btn_holo_dark=0x7f020073;
        public static final int np_numberpicker_down_btn_holo_light=0x7f020074;
        public static final int np_numberpicker_down_disabled_focused_holo_dark=0x7f020075;
        public static final int np_numberpicker_down_disabled_focused_holo_light=0x7f020076;
        public static final int np_numberpicker_down_disabled_holo_dark=0x7f020077;
        public static final int np_numberpicker_down_disabled_holo_light=0x7f020078;
        public static final int np_numberpicker_down_focused_holo_dark=0x7f020079;
        public static final int np_numberpicker_down_focused_holo_light=0x7f02007a;
        public static final int np_numberpicker_down_longpressed_holo_dark=0x7f02007b;
        public static final int np_numberpicker_down_longpressed_holo_light=0x7f02007c;
        public static final int np_numberpicker_down_normal_holo_dark=0x7f02007d;
        public static final int np_numberpicker_down_normal_holo_light=0x7f02007e;
        public static final int np_numberpicker_down_pressed_holo_dark=0x7f02007f;
        public static final int np_numberpicker_down_pressed_holo_light=0x7f020080;
        public static final int np_numberpicker_up_btn_holo_dark=0x7f020081;
        public static final int np_numberpicker_up_btn_holo_light=0x7f020082;
        public static final int np_numberpicker_up_disabled_focused_holo_dark=0x7f020083;
        public static final int np_numberpicker_up_disabled_focused_holo_light=0x7f020084;
        public static final int np_numberpicker_up_disabled_holo_dark=0x7f020085;
        public static final int np_numberpicker_up_disabled_holo_light=0x7f020086;
        public static final int np_numberpicker_up_focused_holo_dark=0x7f020087;
        public static final int np_numberpicker_up_focused_holo_light=0x7f020088;
        public static final int np_numberpicker_up_longpressed_holo_dark=0x7f020089;
        public static final int np_numberpicker_up_longpressed_holo_light=0x7f02008a;
        public static final int np_numberpicker_up_normal_holo_dark=0x7f02008b;
        public static final int np_numberpicker_up_normal_holo_light=0x7f02008c;
        public static final int np_numberpicker_up_pressed_holo_dark=0x7f02008d;
        public static final int np_numberpicker_up_pressed_holo_light=0x7f02008e;
    }
    public static final class id {
        public static final int decrement=0x7f0800c9;
        public static final int increment=0x7f0800c7;
        public static final int numberpicker_input=0x7f0800c8;
        public static final int time_hours=0x7f0800c6;
        public static final int time_minutes=0x7f0800cd;
        public static final int time_view=0x7f080096;
        public static final int timePicker=0x7f080057;
    }
    public static final class integer {
        public static final int np_config_longAnimTime=0x7f050000;
    }
    public static final class layout {
        public static final int activity_light=0x7f030017;
        public static final int num_picker=0x7f030028;
        public static final int number_picker=0x7f030029;
        public static final int time_picker=0x7f030030;
    }
    public static final class string {
        public static final int app_name=0x7f060004;
        public static final int np_number_picker_decrement_button=0x7f060003;
        public static final int np_number_picker_increment_button=0x7f060002;
        public static final int np_number_picker_increment_scroll_action=0x7f060001;
        public static final int np_number_picker_increment_scroll_mode=0x7f060000;
    }
    public static final class style {
        public static final int AiTheme=0x7f07000e;
        public static final int AiThemeSample=0x7f070000;
        public static final int AiThemeSample_Light=0x7f070001;
        public static final int AiTheme_Light=0x7f07000f;
        public static final int AiWidget=0x7f070002;
        public static final int AiWidget_EditText=0x7f070009;
        public static final int AiWidget_EditText_NumberPickerInputText=0x7f070008;
        public static final int AiWidget_EditText_NumberPickerInputText_Light=0x7f070005;
        public static final int AiWidget_ImageButton=0x7f07000c;
        public static final int AiWidget_ImageButton_NumberPickerDownButton=0x7f07000b;
        public static final int AiWidget_ImageButton_NumberPickerDownButton_Light=0x7f070007;
        public static final int AiWidget_ImageButton_NumberPickerUpButton=0x7f07000a;
        public static final int AiWidget_ImageButton_NumberPickerUpButton_Light=0x7f070006;
        public static final int AiWidget_Light_NumberPicker=0x7f070004;
        public static final int AiWidget_NumberPicker=0x7f070003;
        public static final int AppTheme=0x7f07000d;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a NumberPicker.
         */
        public static final int[] NumberPicker={
			0x010100c4, 0x010100e0, 0x0101011f, 0x01010120, 
			0x0101013f, 0x01010140, 0x7f010004, 0x7f010005, 
			0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int NumberPicker_android_fadingEdgeLength=1;
        public static final int NumberPicker_android_maxHeight=3;
        public static final int NumberPicker_android_maxWidth=2;
        public static final int NumberPicker_android_minHeight=5;
        public static final int NumberPicker_android_minWidth=4;
        public static final int NumberPicker_android_orientation=0;
        public static final int NumberPicker_flingable=7;
        public static final int NumberPicker_selectionDivider=8;
        public static final int NumberPicker_selectionDividerHeight=9;
        public static final int NumberPicker_selectionDividersDistance=10;
        public static final int NumberPicker_solidColor=6;
    }
}
