// The start: launches the app in its host, Robolectric, as Android would from the launcher, and
// writes a PNG of the screen it reaches. Run by surefire: mvn -q test -Dtest=AppStart
// (add -Dstart=demo for the door SDK's demo screen).
package apphost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnovik.activity.LogoActivity;
import com.talvelio.api.lling.demo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen;
		if ("demo".equals(System.getProperty("start"))) {
			screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		} else {
			AppHost.bindWebsocketService();
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			screen = AppHost.nextScreen(logo);
			boolean open = AppHost.idleUntil(AppHost::connected, 15000);
			System.out.println(open ? "connected to the property server"
					: "no property server answered; start it first (see README)");
		}
		AppHost.idle();
		File png = new File("target/screen.png").getAbsoluteFile();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen.getClass().getSimpleName() + " is showing; its screen is in " + png);
		AppHost.endProcess();
	}
}
