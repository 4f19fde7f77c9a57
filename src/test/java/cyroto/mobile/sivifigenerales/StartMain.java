package cyroto.mobile.sivifigenerales;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start on this machine (the README's start command, not a test): the office
 * server's stand-in from stubs/, then Main under Robolectric as the Android host, with the
 * permissions granted as a user would. The first screen is left in target/inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain extends Prueba {

    @Test
    public void iniciarApp() throws Exception {
        iniciarServidor();
        iniciar();
        View raiz = main.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: target/inicio.png");
    }
}
