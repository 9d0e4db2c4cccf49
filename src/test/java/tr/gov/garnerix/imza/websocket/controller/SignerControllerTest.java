/*
 * Runs the server on a random port and drives its message endpoints as a browser page would. Each
 * send() opens a fresh session with the configured portal origin, subscribes to /result, sends one
 * message under /app and waits for the single reply, which arrives as a plain map. The tests cover
 * the version answer, the refusal of another origin and the certificate listing's token-reading
 * failure. They also cover the sign and login jobs: token rotation, the PIN check and a broken
 * token.
 */
package tr.gov.garnerix.imza.websocket.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

import com.fasterxml.jackson.databind.ObjectMapper;

import tr.gov.garnerix.imza.websocket.dto.DocumentSignerRequestDto;
import tr.gov.garnerix.imza.websocket.dto.EncryptionFieldsDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.helpers.EncryptionHelper;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.service.AccessTokenServiceTest;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;

/** The jobs through a real STOMP connection over SockJS, sent with an Origin header as a browser page sends it. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignerControllerTest {

    @LocalServerPort
    private int port;

    @Value("${app.version}")
    private String appVersion;

    /**
     * The configured allowed origin is sent as the Origin header on every regular connection; a
     * different origin is refused at the handshake.
     */
    @Value("${app.allowedOrigins}")
    private String portalOrigin;

    /**
     * Status message expected when the client version differs from the configured one.
     */
    @Value("${message.error.app.version}")
    private String versionErrorMessage;

    @Autowired
    private MessagesHelper messages;

    @Autowired
    private EncryptionHelper encryptionHelper;

    @Test
    void versionSucceedsOnlyForTheConfiguredVersion() throws Exception {
        Map<?, ?> same = send("/version", appVersion);
        assertEquals("APP_VERSION", same.get("responseType"));
        assertEquals("SUCCESS", same.get("status"));

        // Appending ".1" makes a version that differs from the configured one only by a suffix,
        // which must still give FAIL.
        Map<?, ?> other = send("/version", appVersion + ".1");
        assertEquals("FAIL", other.get("status"));
        assertEquals(versionErrorMessage, other.get("statusMessage"));
    }

    @Test
    void aPageOfAnotherOriginCannotConnect() {
        // The refused handshake surfaces as an ExecutionException from the get on the connect
        // future.
        assertThrows(ExecutionException.class, () -> connect("http://other.example"));
    }

    @Test
    void listingCertificatesEndsAtTheLicenceCheck() throws Exception {
        Map<?, ?> answer = send("/list-certificates", "");
        assertEquals("CERTTIFICATE_LIST", answer.get("responseType"));
        assertEquals("FAIL", answer.get("status"));
        assertEquals(messages.getCouldntReadSignatureTokensErrorMessage(), answer.get("statusMessage"));
    }

    @Test
    void signingRotatesTheTokenAndChecksThePinBeforeTheCard() throws Exception {
        // Builds the request as a page would: encryption fields are derived from the signing time
        // and the app version, then the data list and the access token are each encrypted with
        // them.
        SignParametersDto signParameters = new SignParametersDto();
        signParameters.setSigningDateTime(LocalDateTime.now().withNano(0).toString());
        EncryptionFieldsDto fields = encryptionHelper.generateEncryptionFields(signParameters.getLocalDateTimeAsString(), appVersion, signParameters.getLocalDateTime());
        signParameters.setSignerTc("12345678901");
        // One attached byte-array item whose content is the Base64 of a short text, sent as a JSON
        // list and encrypted with the same fields.
        signParameters.setDataToSignList(encryptionHelper.encryptAndEncode(
                "[{\"id\":\"1\",\"dataType\":\"BYTEARRAY\",\"signDataBase64String\":\"" + Base64.encode("belge".getBytes()) + "\",\"isAttached\":true}]", fields));
        String token = encryptionHelper.encryptAndEncode(AccessTokenServiceTest.TOKEN, fields);

        // With a valid PIN, the request passes the token and PIN checks and fails only when
        // reading the card. It still returns a new token whose decrypted time is the original
        // 1245.
        Map<?, ?> answer = send("/sign-documents", request(signParameters, token, "1234"));
        assertEquals("SIGN_RESPONSE", answer.get("responseType"));
        assertEquals("FAIL", answer.get("status"));
        assertEquals(messages.getCardReadingErrorMessage(), answer.get("statusMessage"));
        assertEquals("1245", AccessTokenServiceTest.timeOf(encryptionHelper.decodeAndDecrypt((String) answer.get("token"), fields)));

        // A two-digit PIN gets the invalid-PIN message rather than the card-reading one, so the
        // PIN is judged before the card is read.
        assertEquals(messages.getInvalidPinErrorMessage(), send("/sign-documents", request(signParameters, token, "12")).get("statusMessage"));
        // Dropping the first four characters breaks the encrypted token; the answer then names an
        // invalid token and carries no token at all.
        Map<?, ?> brokenToken = send("/sign-documents", request(signParameters, token.substring(4), "1234"));
        assertEquals(messages.getInvalidTokenErrorMessage(), brokenToken.get("statusMessage"));
        assertNull(brokenToken.get("token"));

        // The login job takes the same request shape and also stops at card reading.
        Map<?, ?> login = send("/sign-login", request(signParameters, token, "1234"));
        assertEquals("LOGIN_RESPONSE", login.get("responseType"));
        assertEquals(messages.getCardReadingErrorMessage(), login.get("statusMessage"));
    }

    /**
     * Sends the sign parameters as Base64 of a JSON object with just three fields: signerTc,
     * signingDateTime and the encrypted dataToSignList. The slot number is fixed at 1.
     */
    private DocumentSignerRequestDto request(SignParametersDto signParameters, String token, String pin) throws Exception {
        DocumentSignerRequestDto request = new DocumentSignerRequestDto();
        request.setSlotNumber(1);
        request.setPin(pin);
        request.setAccessToken(token);
        request.setSignParametersBase64(Base64.encode(new ObjectMapper().writeValueAsBytes(Map.of(
                "signerTc", signParameters.getSignerTc(),
                "signingDateTime", signParameters.getSigningDateTime(),
                "dataToSignList", signParameters.getDataToSignList()))));
        return request;
    }

    private StompSession connect(String origin) throws Exception {
        // A SockJS client limited to the WebSocket transport, with Jackson converting payloads to
        // and from JSON. The Origin header set here is what the server's origin check sees. It
        // waits at most 10 seconds for the session.
        WebSocketStompClient client = new WebSocketStompClient(new SockJsClient(List.of(new WebSocketTransport(new StandardWebSocketClient()))));
        client.setMessageConverter(new MappingJackson2MessageConverter());
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.setOrigin(origin);
        return client.connect("http://localhost:" + port + "/imza", headers, new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
    }

    private Map<?, ?> send(String destination, Object payload) throws Exception {
        StompSession session = connect(portalOrigin);
        CompletableFuture<Map<?, ?>> answer = new CompletableFuture<>();
        // Completes the future with the first frame that arrives on /result; any later frame is
        // ignored, because a future completes only once.
        session.subscribe("/result", new StompFrameHandler() {
            public Type getPayloadType(StompHeaders headers) {
                return Map.class;
            }

            public void handleFrame(StompHeaders headers, Object payload) {
                answer.complete((Map<?, ?>) payload);
            }
        });
        // the simple broker sends no receipt for a subscription: give it a moment to register
        Thread.sleep(300);
        session.send("/app" + destination, payload);
        // Waits up to 20 seconds for the reply. The session is disconnected even on timeout or
        // failure, so no call leaves a connection open.
        try {
            return answer.get(20, TimeUnit.SECONDS);
        } finally {
            session.disconnect();
        }
    }
}
