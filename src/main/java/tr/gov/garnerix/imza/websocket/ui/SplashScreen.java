/*
 * Shows a borderless, screen-centred startup window with the logo, the app name, a wait notice and
 * a progress bar that a Swing timer advances. The bar, tick counter, timer and UISettings are
 * static fields, so every instance shares them. Everything is built and the timer started inside
 * the constructor, which ends by making the window visible.
 */
package tr.gov.garnerix.imza.websocket.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashScreen extends JWindow {

    private static JProgressBar progressBar = new JProgressBar();
    private static int count = 0;
    private static Timer timer;
    private static UISettings settings = new UISettings();

    public SplashScreen() {

        Container container = getContentPane();
        // A null layout makes the setBounds calls position children absolutely. The 350-wide panel
        // at x=10 leaves 10 px on each side of the 370-wide window.
        container.setLayout(null);
        container.setBackground(new Color(236, 239, 244));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(new Color(255, 255, 255));
        panel.setBounds(10, 10, 350, 150);

        container.add(panel);

        JLabel label = new JLabel(settings.getAppName() + " Elektronik Imza Uygulamasi Baslatiliyor.", JLabel.CENTER);
        label.setFont(new Font("Verdana", Font.BOLD, 10));
        panel.add(label, BorderLayout.CENTER);

        JLabel pleaseWait = new JLabel("Lutfen Bekleyiniz...", JLabel.CENTER);
        pleaseWait.setFont(new Font("Verdana", Font.ITALIC, 10));
        panel.add(pleaseWait, BorderLayout.PAGE_END);

        panel.add(setupImagePanel(), BorderLayout.PAGE_START);

        progressBar.setMaximum(50);
        // The bar spans y 180 to 195, inside the 215-high window and below the panel, which ends
        // at y=160.
        progressBar.setBounds(55, 180, 250, 15);
        container.add(progressBar);
        loadProgressBar();

        setSize(370, 215);
        setLocationRelativeTo(null);
        setVisible(true);

    }

    /**
     * If the logo fails to load with an IOException, the trace is printed and an empty panel is
     * returned, so the splash still appears without an image.
     */
    private JPanel setupImagePanel() {

        JPanel imagePanel = new JPanel();
        try {
            BufferedImage wPic = ImageIO.read(this.getClass().getResource(settings.getAppLogoImage()));
            JLabel wIcon = new JLabel(new ImageIcon(wPic));
            imagePanel.setBackground(new Color(255, 255, 255));
            imagePanel.add(wIcon);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePanel;
    }

    /**
     * The listener runs on the Swing event thread every 50 ms, raising the shared count by one per
     * tick. The timer stops at 200 ticks, about 10 seconds after start.
     */
    private void loadProgressBar() {
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                count++;
                progressBar.setValue(count);
                if (count == 200) {
                    timer.stop();
                }
            }
        };
        timer = new Timer(50, al);
        timer.start();

    }

}
