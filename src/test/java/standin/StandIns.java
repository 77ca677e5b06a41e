package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: starts the broker before the tests and stops it after them, outside
 * Robolectric's sandbox (the web service and the devices run inside it, see {@link App}).
 */
public class StandIns extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		Broker.start();
	}

	@Override
	public void testRunFinished(Result result) {
		Broker.stop();
	}
}
