/*
 * Builds a small window that starts hidden and, where the platform has a system tray, a tray icon
 * whose menu shows the window, opens an about box or exits. Spring fills the message and version
 * fields from properties and then calls init(), which lays out the frame and queues tray setup on
 * the Swing event thread. Without a tray the frame is switched to an ordinary window and shown at
 * once. Logo paths and the product name come from UISettings, which reads application.properties
 * on first use.
 */
package tr.gov.garnerix.imza.websocket.ui;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.springframework.beans.factory.annotation.Value;

public class AppView extends JFrame {

    /**
     * Shared by all instances; UISettings caches each value after its first non-null read.
     */
    private static UISettings settings = new UISettings();

    @Value("${message.app.name}")
    private String appName;

    @Value("${message.app.do.not.close.message}")
    private String appDoNotCloseMessage;

    @Value("${message.app.close.button}")
    private String closeButtonTitle;

    @Value("${message.app.hide.button}")
    private String hideButtonTitle;

    @Value("${message.tray.display.window.menu.title}")
    private String displayWindowMenuTitle;

    @Value("${message.tray.about.menu.title}")
    private String aboutMenuTitle;

    @Value("${message.tray.exit.menu.title}")
    private String exitMenuTitle;

    @Value("${message.tray.running.message}")
    private String trayAppRunningMessage;

    @Value("${message.about.popup.title}")
    private String aboutPopupTitle;

    @Value("${app.version}")
    private String appVersion;

    private String getAppTitle() {
        // Joins three parts with single spaces, e.g. "X", "Y" and "Z" give "X Y Z"; a key missing
        // from UISettings shows up as the text "null".
        return settings.getAppName() + " " + appName + " " + appVersion;
    }

    public String getFavLogo(){
        return settings.getAppFavLogoImage();
    }

    private static final Integer SCREEN_WIDTH = 480;
    private static final Integer SCREEN_HEIGHT = 240;

    /**
     * Evaluated once when the instance is created; both the tray setup and the Hide button branch
     * on it.
     */
    private Boolean isTraySupported = SystemTray.isSupported();

    /**
     * Runs after injection, so every label and menu title built here already has its property
     * text.
     */
    @PostConstruct
    public void init() {
        constructView();
    }

    private void constructView() {
        //Set Look & Feel
        try {
            javax.swing.UIManager.setLookAndFeel(
                    javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        //Turn off metal's use of bold fonts
        UIManager.put("swing.boldMetal", Boolean.FALSE);

        setTitle(getAppTitle());
        // The frame starts hidden; it is shown later only by createAndShowGUI or by the tray's
        // open-window item.
        setVisible(Boolean.FALSE);

        // createAndShowGUI switches this POPUP type back to NORMAL when there is no tray.
        setType(Type.POPUP);

        // invokeLater defers tray setup until after this method has finished adding components and
        // packing the frame.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AppView.this.createAndShowGUI();
            }
        });

        // Closing the window only hides it; the program exits only through the Close button or the
        // tray Exit item.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(Boolean.FALSE);
        setPreferredSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
        setLayout(new BorderLayout());
        add(this.setupImagePanel(), BorderLayout.PAGE_START);
        add(this.setupMessagePanel(), BorderLayout.CENTER);
        add(this.setupButtonPanel(), BorderLayout.PAGE_END);
        // Position is computed before pack(), so it uses the frame's size at that moment rather
        // than its packed size.
        setLocation(this.setupWindowLocation());
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(getFavLogo())));
        pack();
    }

    protected static Image createImage(String path, String description) {
        URL imageURL = AppView.class.getResource(path);
        return (new ImageIcon(imageURL, description)).getImage();
    }

    private void createAndShowGUI() {
        //Check the SystemTray is supported
        if (!isTraySupported) {
            // A window's type may be changed only while it is not displayable, so dispose() comes
            // first; the window is then shown as a normal frame.
            dispose();
            setType(Type.NORMAL);
            setVisible(Boolean.TRUE);
            return;
        }
        final PopupMenu popup = new PopupMenu();
        final TrayIcon trayIcon =
                new TrayIcon(createImage(getFavLogo(), this.getAppTitle()));
        final SystemTray tray = SystemTray.getSystemTray();

        // Create a popup menu components
        MenuItem openWindowItem = new MenuItem(displayWindowMenuTitle);
        MenuItem aboutItem = new MenuItem(aboutMenuTitle);
        MenuItem exitItem = new MenuItem(exitMenuTitle);

        //Add components to popup menu
        popup.add(openWindowItem);
        popup.add(aboutItem);
        popup.addSeparator();
        popup.add(exitItem);

        trayIcon.setPopupMenu(popup);
        trayIcon.setImageAutoSize(true);

        // If the tray rejects the icon, the method returns before any listener is attached and the
        // window stays hidden.
        try {
            tray.add(trayIcon);
        } catch (AWTException e) {
            return;
        }

        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(null, "Sample Agency\nSample Department\n" + AppView.this.getAppTitle(), aboutPopupTitle, JOptionPane.PLAIN_MESSAGE);
            }
        });

        openWindowItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AppView.this.setVisible(true);
            }
        });

        // Activating the tray icon passes its event on to the open-window item.
        trayIcon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openWindowItem.dispatchEvent(e);
            }
        });

        trayIcon.displayMessage(this.getAppTitle(), trayAppRunningMessage, TrayIcon.MessageType.INFO);

        // Removes the icon from the tray, then ends the JVM with status 0.
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tray.remove(trayIcon);
                System.exit(0);
            }
        });
    }

    private JLabel setupMessageLabel() {
        return new JLabel(this.getAppTitle(), SwingConstants.CENTER);
    }

    private JLabel setupDoNotCloseMessageLabel() {
        JLabel messageLabel = new JLabel(appDoNotCloseMessage, SwingConstants.CENTER);
        messageLabel.setForeground(Color.RED);
        // Fixed 12-point bold sans-serif in red, regardless of the look and feel set earlier.
        Font customFont = new Font("SansSerif", Font.BOLD, 12);
        messageLabel.setFont(customFont);
        return messageLabel;
    }

    private JPanel setupMessagePanel() {
        JPanel messagePanel = new JPanel();
        messagePanel.add(this.setupMessageLabel());
        messagePanel.add(this.setupDoNotCloseMessageLabel());
        return messagePanel;
    }

    private JButton setupCloseButton() {
        JButton btnClose = new JButton(closeButtonTitle);
        // Close ends the whole JVM at once, unlike the window's close box, which only hides it.
        btnClose.addActionListener(e -> System.exit(0));
        btnClose.setFocusPainted(false);
        btnClose.setForeground(Color.WHITE);
        btnClose.setBackground(new Color(190, 49, 68));
        // The border colour is one darker() step from the background, wrapped around 4 px top and
        // bottom and 18 px left and right of padding.
        Border line = new LineBorder(btnClose.getBackground().darker());
        Border margin = new EmptyBorder(4, 18, 4, 18);
        Border compound = new CompoundBorder(line, margin);
        btnClose.setBorder(compound);
        return btnClose;
    }

    /**
     * With a tray Hide disposes the window, which the tray menu shows again; without one it only
     * minimises it.
     */
    private JButton setupHideButton() {
        JButton btnHide = new JButton(hideButtonTitle);
        if (isTraySupported)
            btnHide.addActionListener(l -> dispose());
        else
            btnHide.addActionListener(l -> setState(ICONIFIED));
        btnHide.setFocusPainted(false);
        btnHide.setDefaultCapable(Boolean.TRUE);
        btnHide.setForeground(Color.WHITE);
        btnHide.setBackground(new Color(17, 153, 158));
        Border line = new LineBorder(btnHide.getBackground().darker());
        Border margin = new EmptyBorder(4, 18, 4, 18);
        Border compound = new CompoundBorder(line, margin);
        btnHide.setBorder(compound);
        return btnHide;
    }

    private JPanel setupButtonPanel() {

        JPanel panelContainer = new JPanel();
        panelContainer.setLayout(new BorderLayout());

        JPanel closeButtonPanel = new JPanel();
        closeButtonPanel.setLayout(new FlowLayout());
        closeButtonPanel.add(this.setupCloseButton());
        closeButtonPanel.add(this.setupHideButton());

        panelContainer.add(closeButtonPanel, BorderLayout.NORTH);
        return panelContainer;
    }

    private JPanel setupImagePanel() {

        JPanel imagePanel = new JPanel();

        try {
            // A separate UISettings is created here, so its cached values are not shared with the
            // static one.
            UISettings settings = new UISettings();
            BufferedImage wPic = ImageIO.read(this.getClass().getResource(settings.getAppLogoImage()));
            JLabel wIcon = new JLabel(new ImageIcon(wPic));
            imagePanel.add(wIcon);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imagePanel;
    }

    private Point setupWindowLocation() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Top-left corner that would centre a 480x240 window; e.g. a 1920x1080 screen gives (720,
        // 420).
        Point middle = new Point((screenSize.width - SCREEN_WIDTH) / 2,
                (screenSize.height - SCREEN_HEIGHT) / 2);

        // That point is then moved up and left by half the frame's current width and height.
        return new Point(middle.x - this.getWidth() / 2, middle.y - this.getHeight() / 2);
    }
}
