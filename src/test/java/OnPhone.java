import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test on a new start of HarryBuster in MicroEmulator without a window: the test class is
 * loaded again by the MIDlet's class loader, so that it shares the game's classes and statics.
 * Phone.awaitMenu runs before the test, Phone.quit after it.
 */
public class OnPhone extends BlockJUnit4ClassRunner
{
	public OnPhone(Class<?> testClass) throws InitializationError
	{
		super(testClass);
		System.setProperty("java.awt.headless", "true");
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test)
	{
		return new Statement()
		{
			public void evaluate() throws Throwable
			{
				Headless.main(new String[] { "--quiet", "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
						"--propertiesjad", "target/harrybuster.jad", "HarryBuster" });
				ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
				Class<?> phone = loader.loadClass("Phone");
				try
				{
					phone.getMethod("awaitMenu").invoke(null);
					Class<?> onPhone = loader.loadClass(getTestClass().getName());
					onPhone.getMethod(method.getName()).invoke(onPhone.newInstance());
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
				finally
				{
					phone.getMethod("quit").invoke(null);
				}
			}
		};
	}
}
