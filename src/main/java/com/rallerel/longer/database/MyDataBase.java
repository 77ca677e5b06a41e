/*
 * Keeps one SQLite database file with three tables (rooms, devices, and per-device d_dltj_info
 * values) behind a single shared instance, and mirrors the rows into the vectors held in
 * GlobalData. The load methods empty a vector and refill it from its table. Room and d_dltj_info
 * loads keep only entries whose device number is already in devInfoVec, so the device load must
 * run first. Add, update and delete methods write SQL first and then change the matching in-memory
 * objects. Every method catches and prints exceptions; only the two add methods tell the caller
 * about a failure, by passing null to the callback.
 */
package com.rallerel.longer.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DevCanUseList;
import com.rallerel.datacenter.DeviceDLTJInfo;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.datacenter.RoomInfo;
import com.rallerel.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class MyDataBase {

    /**
     * Shared instance created by getInstance and reset to null by clear, so the next getInstance
     * opens the database again.
     */
    private static MyDataBase Instance = null;
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * Table ids 1, 2 and 3 that getAllMarjorKey4DB switches on to pick the table name.
     */
    public static final int dev_info = 1;
    public static final int d_dltj_info = dev_info+1;
    public static final int room_info = d_dltj_info+1;

    /**
     * Insert prefixes; the callers append "values (null,?,...)", and the SQL NULL in _Key lets
     * AUTOINCREMENT assign the key.
     */
    private final String DB_ROOM_INFO = "insert into room_info (_Key,RoomName,DevNums,BmpBase64,BackData)";
    private final String DB_ROOM_INFO_SELECT = "select * from room_info";
    private final String DB_ROOM_INFO_DELETE = "delete from room_info ";
    private final String DB_ROOM_INFO_UPDATE = "update room_info set ";

    private final String DB_DEVICE_INFO = "insert into dev_info (_Key,DevName,DevType,DevNum,DevModel,BmpBase64,BackData)";
    private final String DB_DEVICE_INFO_SELECT = "select * from dev_info";
    private final String DB_DEVICE_INFO_DELETE = "delete from dev_info ";
    private final String DB_DEVICE_INFO_UPDATE = "update dev_info set ";

    private final String DB_DEVICE_DLTJ_INFO = "insert into d_dltj_info (_Key,DevName,DevNum,GL,DF,DFG,Obj)";
    private final String DB_DEVICE_DLTJ_INFO_SELECT = "select * from d_dltj_info";
    private final String DB_DEVICE_DLTJ_INFO_DELETE = "delete from d_dltj_info ";
    private final String DB_DEVICE_DLTJ_INFO_UPDATE = "update d_dltj_info set ";

    private final String DB_CREATE_STR = "create table if not exists ";
    /**
     * SQLite's last_insert_rowid() is the last rowid inserted on this connection, whatever table
     * is named; the table only sets how many result rows come back, one per row it holds.
     */
    private final String DB_GET_KEY_STR = "select last_insert_rowid() from ";

    /**
     * The name is used only on the first call; later calls return the existing instance even when
     * they pass a different name.
     */
    public static synchronized MyDataBase getInstance(String dataBaseName) {
        if (Instance == null) {
            Instance = new MyDataBase(dataBaseName);
        }
        return Instance;
    }

    /**
     * The file is opened before the tables are created; if opening fails, mSQLiteDatabase stays
     * null and createTable's first execSQL throws, which its catch prints.
     */
    private MyDataBase(String dataBaseName) {
        createDataBase(dataBaseName);
        createTable();
    }

    /**
     * Works on the static Instance rather than on this object: it closes the database, releases a
     * reference if it is still open, and drops the singleton.
     */
    public void clear() {
        if(Instance != null) {
            Instance.close();
            if (Instance.mSQLiteDatabase.isOpen())
                Instance.mSQLiteDatabase.releaseReference();
            Instance = null;
        }
    }

    // 建立数据库
    private void createDataBase(String dataBaseName) {
        try {
            // The path is Tools.MyBasePath + name + ".db"; it is stored in GlobalData even when
            // the file can't be created.
            String dataBasePath = Tools.MyBasePath + dataBaseName+ ".db";
            Tools.myLog("=====dataBasePath=====" + dataBasePath);
            File dbPF = new File(dataBasePath);
            GlobalData.dataBaseFilePath = dataBasePath;
            boolean isFileCreateSuccess = false;
            // An empty file is created first; if createNewFile returns false or throws, the
            // database is not opened and mSQLiteDatabase stays null.
            if (!dbPF.exists()) {
                try {
                    isFileCreateSuccess = dbPF.createNewFile();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            } else {
                isFileCreateSuccess = true;
            }
            if (isFileCreateSuccess) {
                mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbPF,
                        null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 建立表格
    private void createTable() {
        // Every table gets an autoincrement integer _Key and text columns only, so numbers are
        // stored and read back as strings. "if not exists" lets this run on every open; all three
        // statements share one try, so if one fails the tables after it are not created.
        try {
            String dbRoomInfo = DB_CREATE_STR + "room_info" + "("
                    + "_Key integer PRIMARY KEY AUTOINCREMENT,"
                    + "RoomName text,DevNums text,BmpBase64 text,BackData text" + ")";
            mSQLiteDatabase.execSQL(dbRoomInfo);

            String dbDevInfo = DB_CREATE_STR + "dev_info" + "("
                    + "_Key integer PRIMARY KEY AUTOINCREMENT,"
                    + "DevName text,DevType text,DevNum text,DevModel text,"
                    + "BmpBase64 text,BackData text" + ")";
            mSQLiteDatabase.execSQL(dbDevInfo);

            String dbReDLTJInfo = DB_CREATE_STR + "d_dltj_info" + "("
                    + "_Key integer PRIMARY KEY AUTOINCREMENT,"
                    + "DevName text,DevNum text,GL text,DF text,DFG text,Obj text" + ")";
            mSQLiteDatabase.execSQL(dbReDLTJInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key of the most recent insert, or 0 when nothing could be read. Example: after
     * an insert into dev_info that got key 7, a dev_info table holding 3 rows yields three rows of
     * 7, and the first one is read.
     */
    public int getAllMarjorKey4DB(int tablenameID) {
        int rowid = 0;
        try {
            Cursor cursor = null;
            // An id outside 1 to 3 leaves cursor null; the call on it throws, the catch prints it,
            // and 0 is returned.
            switch (tablenameID) {
                case dev_info:
                    cursor = mSQLiteDatabase.rawQuery(DB_GET_KEY_STR + "dev_info", null);
                    break;
                case d_dltj_info:
                    cursor = mSQLiteDatabase.rawQuery(DB_GET_KEY_STR + "d_dltj_info", null);
                    break;
                case room_info:
                    cursor = mSQLiteDatabase.rawQuery(DB_GET_KEY_STR + "room_info", null);
                    break;
            }
            // An empty table gives no rows, so rowid stays 0 even when an insert has happened.
            if (cursor.moveToFirst()) {
                rowid = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowid;
    }

    // 获取数据库设备信息
    public void getMyDeviceiInfo4DB() {
        try {
            if (GlobalData.devInfoVec != null && GlobalData.devInfoVec.size() > 0) {
                GlobalData.devInfoVec.removeAllElements();
            }
            Cursor result = mSQLiteDatabase.rawQuery(DB_DEVICE_INFO_SELECT, null);
            // devCanUseListVec is read in pairs: an even index holds a device number and the next
            // index its newest version. Example: ["A","2","B","3"] with devNum "B" matches at i =
            // 2 and sets the version to "3".
            int size = DevCanUseList.devCanUseListVec.size();
            while (result.moveToNext()) {
                int i;
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.marjorKey = result.getInt(0);
                deviceInfo.devName = result.getString(1);
                deviceInfo.devType = result.getString(2);
                deviceInfo.devNum = result.getString(3);
                if (size > 0) {
                    deviceInfo.isCanUse = false;
                    for (i = 0; i < DevCanUseList.devCanUseListVec.size(); i+=2) {
                        if (DevCanUseList.devCanUseListVec.get(i).equals(deviceInfo.devNum)) {
                            deviceInfo.isCanUse = true;
                            deviceInfo.devNewestVersion = DevCanUseList.devCanUseListVec.get(i + 1);
                            break;
                        }
                    }
                } else {
                    deviceInfo.isCanUse = false;
                }
                deviceInfo.devModel = result.getString(4);
                deviceInfo.BmpBase64 = result.getString(5);
                deviceInfo.backStr = result.getString(6);
                // A missing BackData defaults to "1,0,1,0,0", which fills modelArr[0..4] with
                // 1,0,1,0,0. A part that is not an integer throws and ends the load for all
                // remaining rows.
                if(Tools.isNull(deviceInfo.backStr))
                    deviceInfo.backStr = "1,0,1,0,0";
                for(i = 0;i < deviceInfo.backStr.split(",").length;i++) {
                    deviceInfo.modelArr[i] = Integer.parseInt(deviceInfo.backStr.split(",")[i]);
                }

                byte[] bmpArr = Base64.decode(deviceInfo.BmpBase64, Base64.DEFAULT);
                // BitmapFactory returns null when the decoded bytes are not an image, so deviceBmp
                // can be null.
                deviceInfo.deviceBmp = BitmapFactory.decodeByteArray(bmpArr, 0, bmpArr.length);

                // A device is kept only if its type matches a devsTypeInfoVec entry and its model
                // matches one of that type's chipShowModel values; that entry also supplies
                // definiteTimeType. Rows matching nothing stay in the table but are left out of
                // devInfoVec.
                for(i = 0;i < GlobalData.devsTypeInfoVec.size();i++) {
                    if(GlobalData.devsTypeInfoVec.get(i).typeStr.equals(deviceInfo.devType)) {
                        for(int j = 0;j < GlobalData.devsTypeInfoVec.get(i).devModListVec.size();j++) {
                            if(deviceInfo.devModel.equals(GlobalData.devsTypeInfoVec.get(i).devModListVec.get(j).chipShowModel)){
                                deviceInfo.definiteTimeType = GlobalData.devsTypeInfoVec.get(i).devModListVec.get(j).definiteTimeType;
                                GlobalData.devInfoVec.add(deviceInfo);
                                break;
                            }
                        }
                    }
                }
            }
            Tools.myLog("=======GlobalData======" + GlobalData.devInfoVec.size());
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取数据库的房间信息
    public void getMyRoomInfo4DB() {
        try {
            if (GlobalData.roomInfoVec != null && GlobalData.roomInfoVec.size() > 0) {
                GlobalData.roomInfoVec.removeAllElements();
            }
            Cursor result = mSQLiteDatabase.rawQuery(DB_ROOM_INFO_SELECT, null);
            while (result.moveToNext()) {
                RoomInfo roomInfo = new RoomInfo();
                roomInfo.marjorKey = result.getInt(0);
                roomInfo.roomName = result.getString(1);
                String str = result.getString(2);
                // DevNums is a comma-separated list; numbers with no device in devInfoVec are
                // dropped from the room in memory only, not from the table.
                if(!Tools.isNull(str)) {
                    String devNumsStr[] = result.getString(2).split(",");
                    for(int i = 0;i < devNumsStr.length;i++) {
                        for(int j = 0;j < GlobalData.devInfoVec.size();j++) {
                            if(GlobalData.devInfoVec.get(j).devNum.equals(devNumsStr[i])) {
                                roomInfo.roomDevNumVec.add(devNumsStr[i]);
                                break;
                            }
                        }
                    }
                }
                roomInfo.BmpBase64 = result.getString(3);
                roomInfo.backStr = result.getString(4);
                byte[] bmpArr = Base64.decode(roomInfo.BmpBase64, Base64.DEFAULT);
                roomInfo.roomBmp = BitmapFactory.decodeByteArray(bmpArr, 0, bmpArr.length);
                GlobalData.roomInfoVec.add(roomInfo);
            }
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameterized lookup; true as soon as one row has the given DevNum.
     */
    public boolean isHaveDeviceDLTJInfo(String DevNum) {
        boolean isHave = false;
        try {
            Cursor result = mSQLiteDatabase.rawQuery(DB_DEVICE_DLTJ_INFO_SELECT + " where DevNum=?",
                    new String[] { String.valueOf(DevNum) });
            if (result.moveToNext()) {
                isHave = true;
            }
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHave;
    }

    // values are bound as text; a null value is stored as "null"
    public void addMyDeviceDLTJInfo2DB(String DevName,String DevNum,String gl,String df,String dfg, String obj,int position) {
        try {
            // A device number that already has a row makes this call do nothing, so each number
            // gets at most one d_dltj_info row. The in-memory object parses gl as int and df and
            // dfg as float after the insert; a parse failure leaves the new row in the table but
            // not in ddInfoVec. position is only logged.
            boolean idHave = isHaveDeviceDLTJInfo(DevNum);
            if (!idHave) {
                String strSQL = DB_DEVICE_DLTJ_INFO + "values (" + null + ",?,?,?,?,?,?)";
                mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(DevName), String.valueOf(DevNum),
                        String.valueOf(gl), String.valueOf(df), String.valueOf(dfg), String.valueOf(obj) });

                DeviceDLTJInfo ddi = new DeviceDLTJInfo();
                ddi.DevName = DevName;
                ddi.DevNum = DevNum;
                ddi.GL = Integer.parseInt(gl);
                ddi.DF = Float.parseFloat(df);
                ddi.DFG = Float.parseFloat(dfg);
                ddi.Obj = obj;
                GlobalData.ddInfoVec.add(ddi);
                Tools.myLog("============" + position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry updates GL, DF and DFG of the row with its DevNum. Only after all updates succeed
     * is ddInfoVec replaced by the passed vector itself; an exception midway keeps the earlier
     * writes and the old vector.
     */
    public void uploadMyDevDLTJInfo2DB(Vector<DeviceDLTJInfo> vec) {
        try {
            for (int i = 0; i < vec.size(); i++) {
                DeviceDLTJInfo ddi = vec.get(i);
                String strSQL = DB_DEVICE_DLTJ_INFO_UPDATE + "GL=?,DF=?,DFG=?" + " where DevNum=?";
                mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(ddi.GL), String.valueOf(ddi.DF),
                        String.valueOf(ddi.DFG), String.valueOf(ddi.DevNum) });
            }
            GlobalData.ddInfoVec = vec;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GL is parsed as int and DF and DFG as float from their text columns; a row whose DevNum has
     * no device in devInfoVec is skipped.
     */
    public void getMyDeviceDLTJInfo2DB() {
        try {
            if(GlobalData.ddInfoVec != null && GlobalData.ddInfoVec.size() > 0)
                GlobalData.ddInfoVec.removeAllElements();
            Cursor result = mSQLiteDatabase.rawQuery(DB_DEVICE_DLTJ_INFO_SELECT, null);
            while (result.moveToNext()) {
                DeviceDLTJInfo ddi = new DeviceDLTJInfo();
                ddi.marjorKey = result.getInt(0);
                ddi.DevName = result.getString(1);
                ddi.DevNum = result.getString(2);
                ddi.GL = Integer.parseInt(result.getString(3));
                ddi.DF = Float.parseFloat(result.getString(4));
                ddi.DFG = Float.parseFloat(result.getString(5));
                ddi.Obj = result.getString(6);
                for(int i = 0;i < GlobalData.devInfoVec.size();i++) {
                    if(GlobalData.devInfoVec.get(i).devNum.equals(ddi.DevNum)) {
                        GlobalData.ddInfoVec.add(ddi);
                        break;
                    }
                }
            }
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 添加设备信息
    public void addMyDeviceInfo2DB(SoftCallback callback,String devName,String devType,String devNum,
                                   String devModel,String base64,String backData,Handler myHandler,int definiteTimeType) {
        try {
            String strSQL = DB_DEVICE_INFO + "values (" + null + ",?,?,?,?,?,?)";
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(devName), String.valueOf(devType),
                    String.valueOf(devNum), String.valueOf(devModel), String.valueOf(base64), String.valueOf(backData) });

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.marjorKey = getAllMarjorKey4DB(dev_info);
            deviceInfo.devName = devName;
            deviceInfo.devType = devType;
            deviceInfo.devNum = devNum;
            deviceInfo.devModel = devModel;
            deviceInfo.BmpBase64 = base64;
            deviceInfo.backStr = backData;
            for(int i =0;i < deviceInfo.backStr.split(",").length;i++) {
                deviceInfo.modelArr[i] = Integer.parseInt(deviceInfo.backStr.split(",")[i]);
            }
            deviceInfo.definiteTimeType = definiteTimeType;
            GlobalData.devInfoVec.add(deviceInfo);
            callback.addDataCallback(myHandler, "DB_DEVICE_INFO");
        } catch (Exception e) {
            e.printStackTrace();
            callback.addDataCallback(myHandler, null);
        }
    }

    // 添加房间信息
    public void addMyRoomInfo2DB(SoftCallback callback,String roomName,String devNums,String base64,String backData,Bitmap bitmap,Handler myHandler) {
        try {
            String strSQL = DB_ROOM_INFO + "values (" + null + ",?,?,?,?)";
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(roomName), String.valueOf(devNums),
                    String.valueOf(base64), String.valueOf(backData) });

            RoomInfo roomInfo = new RoomInfo();
            roomInfo.marjorKey = getAllMarjorKey4DB(room_info);
            roomInfo.roomName = roomName;
            if(!Tools.isNull(devNums)) {
                String devNumsArr[] = devNums.split(",");
                for(int i = 0;i < devNumsArr.length;i++) {
                    roomInfo.roomDevNumVec.add(devNumsArr[i]);
                }
            }
            roomInfo.BmpBase64 = base64;
            roomInfo.backStr = backData;
            roomInfo.roomBmp = bitmap;
            GlobalData.roomInfoVec.add(roomInfo);

            callback.addDataCallback(myHandler, "DB_ROOM_INFO");
        } catch (Exception e) {
            e.printStackTrace();
            callback.addDataCallback(myHandler, null);
        }
    }

    // 删除设备信息
    public void deleteMyDeviceInfo2DB(int marjorKey,int position) {
        try {
            String strSQL = DB_DEVICE_INFO_DELETE + " where _Key=" + marjorKey;
            mSQLiteDatabase.execSQL(strSQL);
            String devNum = GlobalData.devInfoVec.get(position).devNum;
            GlobalData.devInfoVec.remove(position);
            // ddInfoVec loses the entry of this device number, wherever it stands.
            if(GlobalData.ddInfoVec.size() > 0) {
                strSQL = DB_DEVICE_DLTJ_INFO_DELETE + " where DevNum=?";
                mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(devNum) });
                for(int i = 0;i < GlobalData.ddInfoVec.size();i++) {
                    if(devNum.equals(GlobalData.ddInfoVec.get(i).DevNum)) {
                        GlobalData.ddInfoVec.remove(i);
                        break;
                    }
                }
            }
            if(GlobalData.roomInfoVec.size() > 0) {
                deleteAllRoomDev(devNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each room loses the first occurrence of devNum, and its DevNums column is rewritten from
     * what remains. Example: ["A","B","C"] minus "B" builds "A,C,", and dropping the last
     * character stores "A,C".
     */
    private void deleteAllRoomDev(String devNum) {
        try {
            Vector<RoomInfo> roomInfoVec = GlobalData.roomInfoVec;
            for(int i = 0;i < roomInfoVec.size();i++) {
                String strSQL;
                Vector<String> roomDevVec = roomInfoVec.get(i).roomDevNumVec;
                for(int j = 0;j < roomDevVec.size();j++) {
                    if(roomDevVec.get(j).equals(devNum)) {
                        roomDevVec.remove(j);
                        int size = roomDevVec.size();
                        String str = "";
                        if(size > 0) {
                            for(int k = 0;k < size;k++) {
                                str += roomDevVec.get(k)+",";
                            }
                        }else {
                            // An emptied room is stored with the quoted text 'null' in DevNums,
                            // not SQL NULL.
                            str = null;
                        }
                        if(Tools.isNull(str)) {
                            strSQL = DB_ROOM_INFO_UPDATE + "DevNums='" + null + "' where _Key=" + roomInfoVec.get(i).marjorKey;
                            mSQLiteDatabase.execSQL(strSQL);
                        }else {
                            strSQL = DB_ROOM_INFO_UPDATE + "DevNums=?"
                                    + " where _Key=" + roomInfoVec.get(i).marjorKey;
                            mSQLiteDatabase.execSQL(strSQL, new Object[] { str.substring(0,str.length()-1) });
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新设备名称
    public void updateMyDeviceInfo2DB(DeviceInfo dev,String DevName) {
        try {
            String strSQL = DB_DEVICE_INFO_UPDATE + "DevName=?"
                    + " where _Key=" + dev.marjorKey;
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(DevName) });
            dev.devName = DevName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改设备头像
    public void updateMyDeviceInfo2DB(int key,String base64,Bitmap bmp,int position,int type) {
        try {
            String strSQL = DB_DEVICE_INFO_UPDATE + "BmpBase64=?"+" where _Key=" + key;
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(base64) });
            GlobalData.devInfoVec.get(position).BmpBase64 = base64;
            GlobalData.devInfoVec.get(position).deviceBmp = bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新设备的模块信息
    public void updateMyDeviceInfo2DB() {
        try {
            for(int i = 0;i < GlobalData.devInfoVec.size();i++) {
                String strSQL = DB_DEVICE_INFO_UPDATE + "BackData=?"
                        + " where _Key=" + GlobalData.devInfoVec.get(i).marjorKey;
                mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(GlobalData.devInfoVec.get(i).backStr) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 房间里添加设备更新DevNums
    public void updateMyRoomInfo2DB(int key,String DevNums) {
        try {
            String strSQL = DB_ROOM_INFO_UPDATE + "DevNums=?" + " where _Key=" + key;
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(DevNums) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改房间名称
    public void updateMyRoomInfoRoomName2DB(int key,String RoomName) {
        try {
            String strSQL = DB_ROOM_INFO_UPDATE + "RoomName=?" + " where _Key=" + key;
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(RoomName) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新房间图片
    public void updateMyRoomInfoRoomBmpStr2DB(int key,String BmpBase64) {
        try {
            String strSQL = DB_ROOM_INFO_UPDATE + "BmpBase64=?"+" where _Key=" + key;
            mSQLiteDatabase.execSQL(strSQL, new Object[] { String.valueOf(BmpBase64) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除房间里面的设备
    public void updateMyRoomInfoRoomDevNumsStr2DB(RoomInfo roomInfo,String devNums) {
        try {
            String strSQL;
            String str = "";
            int size = roomInfo.roomDevNumVec.size();
            int i = 0;
            for(i = 0;i < size;i++) {
                if(roomInfo.roomDevNumVec.get(i).equals(devNums)) {
                    roomInfo.roomDevNumVec.remove(i);
                    break;
                }
            }

            size = roomInfo.roomDevNumVec.size();
            if(size > 0) {
                for(i = 0;i < roomInfo.roomDevNumVec.size();i++) {
                    str += roomInfo.roomDevNumVec.get(i)+",";
                }
            }else {
                str = null;
            }
            if(Tools.isNull(str)) {
                strSQL = DB_ROOM_INFO_UPDATE + "DevNums='" + null + "' where _Key=" + roomInfo.marjorKey;
                mSQLiteDatabase.execSQL(strSQL);
            }else {
                strSQL = DB_ROOM_INFO_UPDATE + "DevNums=?"
                        + " where _Key=" + roomInfo.marjorKey;
                mSQLiteDatabase.execSQL(strSQL, new Object[] { str.substring(0,str.length()-1) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除房间信息
    public void deleteMyRoomInfo2DB(int marjorKey) {
        try {
            String strSQL = DB_ROOM_INFO_DELETE + " where _Key=" + marjorKey;
            mSQLiteDatabase.execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database without clearing Instance, so getInstance keeps returning this closed
     * object until clear is called.
     */
    public void close() {
        try {
            mSQLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
