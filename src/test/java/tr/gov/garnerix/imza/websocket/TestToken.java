/*
 * Builds the test signing setup once, in a static initializer that runs before any test reads the
 * class. It rewrites the SoftHSM configuration, wipes and initialises two tokens, and reads their
 * slot numbers from the tool output. It then links the SoftHSM library under the driver names,
 * creates one CA key, and signs and stores the certificates. Tests use card() to find the first
 * token through the program's own card lookup and signParameters() to get a logged-in parameter
 * set. Any failure in this setup surfaces as ExceptionInInitializerError on first use of the
 * class.
 */
package tr.gov.garnerix.imza.websocket;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import tr.gov.garnerix.imza.common.CertificateSelector.ReaderNode;
import tr.gov.garnerix.imza.common.smartcard.ISmartCard;
import tr.gov.garnerix.imza.common.smartcard.SmartCardHelper;
import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.service.CardService;
import tr.gov.norverix.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

/**
 * A SoftHSM token standing in for the AKIS card: SoftHSM's library is linked where the program
 * looks for the AKIS driver (LD_LIBRARY_PATH and SystemRoot, set by Surefire), and the token holds
 * a valid qualified, a non-qualified (with an e-mail address) and an expired qualified certificate,
 * each with its key. A second token, in another slot, holds one valid qualified certificate.
 */
public final class TestToken {

    /**
     * PIN given to both tokens when they are initialised, and used for every login in these tests.
     */
    public static final String PIN = "1234";
    /**
     * Identity number placed in the SERIALNUMBER attribute of every certificate that store()
     * builds; CardServiceTest expects it back as the certificate id.
     */
    public static final String SIGNER_TC = "12345678901";
    /**
     * Added to the subject as E= only for non-qualified certificates; the qualified certificate is
     * expected to pick it up from the certificate listed before it.
     */
    public static final String EMAIL = "signer@portal.example";
    /**
     * Parsed from softhsm2-util output, since the tool reassigns each new token to a slot of its
     * choosing; SLOT is the first token, with three certificates, and SECOND_SLOT is the second.
     */
    public static final long SLOT;
    public static final long SECOND_SLOT;
    /**
     * Certificates as stored on the tokens, kept so that tests can compare serials, dates,
     * subjects and public keys with what the program reads back.
     */
    public static final X509Certificate QUALIFIED;
    public static final X509Certificate NON_QUALIFIED;
    public static final X509Certificate EXPIRED;
    public static final X509Certificate SECOND;

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The long type keeps daysValid * DAY
     * from overflowing, since 365 days is 31,536,000,000 ms, past the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    static {
        try {
            // SOFTHSM2_CONF must be set, or the setup fails. The token directory is created next
            // to that file, and the file is overwritten so that SoftHSM keeps its tokens there as
            // files.
            Path conf = Paths.get(System.getenv("SOFTHSM2_CONF"));
            Path tokens = conf.resolveSibling("tokens");
            Path softhsm = Paths.get("/usr/lib/softhsm/libsofthsm2.so");
            Files.createDirectories(tokens);
            Files.writeString(conf, "directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n");
            // Clears tokens left by an earlier run and creates two tokens. The commands are joined
            // with &&, so the second token is made only if every step before it succeeded. Stderr
            // is merged in so that all the slot lines are read from one stream.
            Process init = new ProcessBuilder("sh", "-c", "rm -rf '" + tokens + "'/* && softhsm2-util --init-token --free --label akis --pin " + PIN + " --so-pin 12345678"
                    + " && softhsm2-util --init-token --free --label akis2 --pin " + PIN + " --so-pin 12345678")
                    .redirectErrorStream(true).start();
            // Reads until the tool closes its output, so every slot line is present before parsing
            // starts.
            String output = new String(init.getInputStream().readAllBytes());
            Matcher slot = Pattern.compile("reassigned to slot (\\d+)").matcher(output);
            // The same matcher is used for both calls, so the first reassigned-slot line gives
            // SLOT and the next one gives SECOND_SLOT, in the order the tokens were created.
            SLOT = nextSlot(slot, output);
            SECOND_SLOT = nextSlot(slot, output);
            // Puts a symbolic link to SoftHSM under each driver file name, so that code loading
            // the card driver loads SoftHSM instead.
            link(Paths.get(System.getenv("LD_LIBRARY_PATH"), "libakisp11.so"), softhsm);
            link(Paths.get(System.getenv("SystemRoot") + "\\System32\\akisp11.dll"), softhsm);

            // One 2048-bit RSA CA key signs all four certificates, and each certificate gets its
            // own freshly generated key pair.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair ca = generator.generateKeyPair();
            KeyStore token = openToken("TestToken", softhsm, SLOT);
            QUALIFIED = store(token, ca, generator.generateKeyPair(), "Test Signer", true, 365);
            NON_QUALIFIED = store(token, ca, generator.generateKeyPair(), "Plain Signer", false, 365);
            // A daysValid of -1 puts notAfter one day in the past while notBefore is 30 days back,
            // so this certificate is expired from the start.
            EXPIRED = store(token, ca, generator.generateKeyPair(), "Expired Signer", true, -1);
            ((AuthProvider) token.getProvider()).logout();
            // The second token gets its own provider bound to SECOND_SLOT; the first token is
            // logged out before this.
            KeyStore secondToken = openToken("TestToken2", softhsm, SECOND_SLOT);
            SECOND = store(secondToken, ca, generator.generateKeyPair(), "Second Signer", true, 365);
            ((AuthProvider) secondToken.getProvider()).logout();
        } catch (Exception e) {
            // Makes the first use of TestToken fail and leaves the class unusable for the rest of
            // the run.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Advances the shared matcher to the next slot line. If none is left, it throws with the whole
     * tool output, so the failure shows what softhsm2-util printed.
     */
    private static long nextSlot(Matcher slot, String output) {
        if (!slot.find())
            throw new IllegalStateException(output);
        return Long.parseLong(slot.group(1));
    }

    /** A SunPKCS11 key store on one SoftHSM slot, logged in with the PIN. */
    private static KeyStore openToken(String name, Path library, long slot) throws Exception {
        // Derives a new provider from the SunPKCS11 template, using an inline configuration that
        // names the provider, the library and the slot. Loading the key store with the PIN logs
        // in, which the later setKeyEntry calls rely on to write private keys.
        AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11")
                .configure("--name=" + name + "\nlibrary=" + library + "\nslot=" + slot);
        KeyStore token = KeyStore.getInstance("PKCS11", provider);
        token.load(null, PIN.toCharArray());
        return token;
    }

    /** Applies /smartcard-config.xml as ParameterParserUtils does after the licence. */
    public static void applyCardConfig() throws Exception {
        // Reads the card-type configuration from the test classpath and applies it; card() and the
        // certificate-listing test call it before they look for cards.
        CardType.applyCardTypeConfig(new SmartCardConfigParser().readConfig(TestToken.class.getResourceAsStream("/smartcard-config.xml")));
    }

    /**
     * Scans every card the helper reports and returns the one at SLOT, so the second token is
     * never returned here.
     */
    public static ISmartCard card() throws Exception {
        applyCardConfig();
        for (ISmartCard card : new SmartCardHelper().GetSmartCards(true))
            if (card.getSlotNumber() == SLOT)
                return card;
        throw new IllegalStateException("no card at slot " + SLOT);
    }

    /** Card, certificate and login joined as SignerService joins them. */
    public static SignParametersForISignerDto signParameters(CardService cardService, Calendar signingTime) throws Exception {
        // The certificate is chosen from the card's signature certificates first, and only then is
        // the card logged in with PIN. The slot number is narrowed to int for the parameters.
        ISmartCard card = card();
        SignParametersForISignerDto params = new SignParametersForISignerDto();
        params.setCard(card);
        params.setCertificate(cardService.prepareCertificateWithEmail(new ReaderNode(card), card.getSignatureCertificates(false)).getCert());
        cardService.loginToCard(card, PIN);
        params.setDeclaredSigningTime(signingTime);
        params.setPin(PIN);
        params.setSlotNumber((int) SLOT);
        return params;
    }

    private static X509Certificate store(KeyStore token, KeyPair ca, KeyPair key, String commonName, boolean qualified, int daysValid) throws Exception {
        // The serial is the entry count plus 1000. On the first token the three certificates get
        // 1000, 1001 and 1002, and the second token's only certificate gets 1000 again.
        BigInteger serial = BigInteger.valueOf(token.size() + 1000);
        // Issued by the fixed test CA; validity starts 30 days ago and ends daysValid days from
        // now.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,C=TR"), serial,
                new Date(System.currentTimeMillis() - 30 * DAY), new Date(System.currentTimeMillis() + daysValid * DAY),
                new X500Name("CN=" + commonName + ",SERIALNUMBER=" + SIGNER_TC + (qualified ? "" : ",E=" + EMAIL) + ",C=TR"), key.getPublic());
        // Key usage is non-repudiation only, marked critical.
        builder.addExtension(X509Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
        // Only qualified certificates get the ETSI QcCompliance statement, which is what sets them
        // apart from NON_QUALIFIED here.
        if (qualified)
            builder.addExtension(X509Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance)));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
        // Stores the key under its common name with a one-certificate chain; the password is null
        // because the token login set up in openToken governs access.
        token.setKeyEntry(commonName, key.getPrivate(), null, new Certificate[] { certificate });
        return certificate;
    }

    /**
     * Creates the parent directories and removes whatever is already at the link path, so that a
     * repeated run does not fail on an existing file.
     */
    private static void link(Path link, Path target) throws Exception {
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, target);
    }
}
