/*
 * Starts the MIDlet inside the headless host and paints its canvas directly. It checks that the
 * splash shows first, that the canvas's own frame loop reaches the sound prompt within a time
 * limit, and that the canvas is the display's current screen.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static app.game.Host.pixel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameCanvas;

public class StartTest {
    @Test
    public void hostStartsTheMidletAndTheSplashLeadsToTheSoundPrompt() throws Exception {
        Host.start();
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        GameCanvas canvas = GameMidlet.getCanvas();

        Image screen = Image.createImage(240, 320);
        int prompt = pixel("/music2.png", 1, 1);
        // The 15-second limit ends the wait even if the prompt never appears.
        long end = System.currentTimeMillis() + 15000;
        canvas.paint(screen.getGraphics());
        // The centre of the first frame matches the splash image's pixel.
        assertEquals("the splash shows first", pixel("/logo0.png", 1, 1), pixel(screen, 120, 160));
        while (pixel(screen, 1, 1) != prompt && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            canvas.paint(screen.getGraphics());
        }
        assertEquals("the frame loop reaches the sound prompt", prompt, pixel(screen, 1, 1));
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    }
}
