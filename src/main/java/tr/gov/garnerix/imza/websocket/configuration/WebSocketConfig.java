/*
 * Sets up STOMP messaging over WebSocket with a SockJS fallback. Client frames sent to /app
 * destinations reach the @MessageMapping methods, and their replies go out through an in-memory
 * broker on /result. The endpoint path and the allowed origin patterns come from properties.
 */
package tr.gov.garnerix.imza.websocket.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.AbstractWebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketTransportRegistration;

@Configuration("websocketConfig")
@EnableWebSocketMessageBroker
@ComponentScan
public class WebSocketConfig extends AbstractWebSocketMessageBrokerConfigurer {
	
	@Value("${app.endpoint}")
	private String appEndpoint;

	/**
	 * Spring converts a comma-separated property value into this array, so several origin patterns
	 * fit in one entry.
	 */
	@Value("${app.allowedOrigins}")
	private String[] allowedOrigins;
	
	@Override
	public void configureMessageBroker(MessageBrokerRegistry config) {
		// The simple broker keeps subscriptions in memory and serves only destinations starting
		// with /result.
		config.enableSimpleBroker("/result");
		config.setApplicationDestinationPrefixes("/app");
	}

	@Override
	public void registerStompEndpoints(StompEndpointRegistry registry) {
		registry.addEndpoint(appEndpoint).setAllowedOriginPatterns(allowedOrigins).withSockJS();
	}
	
	@Override
	public void configureWebSocketTransport(WebSocketTransportRegistration registration) {
		// Both limits are in bytes, 90,000,000 each, so whole base64-encoded documents fit in one
		// inbound message or outbound buffer.
		registration.setMessageSizeLimit(90000000);
		registration.setSendBufferSizeLimit(90000000);
	}
}
