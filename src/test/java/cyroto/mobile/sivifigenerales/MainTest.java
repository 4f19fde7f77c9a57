package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends Prueba {

    @Test
    public void arrancaEnSeleccion() {
        iniciar();
        assertTrue(pantalla() instanceof Seleccion);
        assertEquals(Constants.IMEITBD, Constants.MyIMEI);
    }
}
