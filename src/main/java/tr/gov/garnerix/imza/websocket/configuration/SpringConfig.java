/*
 * Loads messages.properties from the classpath into the environment. It registers the placeholder
 * configurer that resolves ${...} values such as the app.endpoint injected into WebSocketConfig.
 */
package tr.gov.garnerix.imza.websocket.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

@Configuration("springConfig")
@PropertySource("classpath:messages.properties")
@ComponentScan
public class SpringConfig {

	/**
	 * Static because the configurer post-processes bean definitions and must exist before this
	 * configuration class is instantiated.
	 */
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

}
