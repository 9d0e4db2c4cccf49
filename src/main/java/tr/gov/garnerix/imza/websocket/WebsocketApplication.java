/*
 * Starts the desktop app: it shows a splash screen, builds the main window on the Swing event
 * thread, then starts the Spring context. The two @Bean methods hand the window and splash, both
 * created in main before Spring runs, to the context as beans. Any startup exception ends in an
 * information dialog and exit code -1.
 */
package tr.gov.garnerix.imza.websocket;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import tr.gov.garnerix.imza.websocket.ui.AppView;
import tr.gov.garnerix.imza.websocket.ui.SplashScreen;

@SpringBootApplication
public class WebsocketApplication {
	
	private static AppView view;
	private static SplashScreen splash;
	
	@Bean
	public AppView appView() {
		return view;
	}
	
	@Bean
	public SplashScreen splash() {
		return splash;
	}
	
	public static void main(String[] args) {
		splash = new SplashScreen();
		try {
			// invokeAndWait blocks until AppView exists, so view is set before Spring asks for the
			// appView bean.
			SwingUtilities.invokeAndWait(() -> {
				view = new AppView();
			});
			SpringApplication.run(WebsocketApplication.class, args);
			// The splash is hidden only after the context has fully started.
			splash.setVisible(false);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Uygulama başlatılırken bir hata oluştu. Uygulamanın çalışmadığından emin olun.", "Bilgi!", JOptionPane.INFORMATION_MESSAGE);
			System.exit(-1);
		}
	}

}
