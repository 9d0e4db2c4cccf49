/*
 * Builds AppView on the Swing event thread and checks that, with no system tray, init shows the
 * window and the hide button only iconifies it rather than disposing it.
 */
package tr.gov.garnerix.imza.websocket.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** The status window on a display without a system tray (Xvfb has none). */
class AppViewTest {

    @Test
    void withoutATrayTheWindowIsShownAndHideOnlyMinimisesIt() throws Exception {
        // A one-slot array carries the view out of the lambda that runs on the event thread.
        AppView[] view = new AppView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new AppView();
            // Set before init, because the search below finds the hide button by this same text.
            ReflectionTestUtils.setField(view[0], "hideButtonTitle", "Gizle");
            view[0].init();
        });
        // the tray check that init leaves to the event thread has run after this
        SwingUtilities.invokeAndWait(() -> {
        });
        assertTrue(view[0].isVisible());

        SwingUtilities.invokeAndWait(() -> button(view[0].getContentPane(), "Gizle").doClick());
        assertTrue(view[0].isDisplayable());
        assertEquals(Frame.ICONIFIED, view[0].getState());
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    /**
     * Depth-first search for the first JButton with exactly this text. It returns null when none
     * matches, and the doClick above would then throw.
     */
    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText()))
                return (JButton) component;
            JButton found = component instanceof Container ? button((Container) component, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
