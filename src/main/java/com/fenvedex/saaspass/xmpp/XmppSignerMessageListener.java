/*
 * Drives certificate enrollment over XMPP by handling the JSON replies to signing requests. Each
 * message is parsed once into a generic response to read its service and result, then parsed again
 * with the concrete data type inside the handler for that service. An INITIALIZER reply stores the
 * client ID and sends the unsigned certificate for signing; a CERTIFICATE_SIGNER reply stores the
 * signed certificate and password and then either swaps the connection certificate or notifies a
 * listening context. So the initializer reply must arrive before the signer reply, since the
 * signing request is only sent from the initializer handler.
 */
package com.fenvedex.saaspass.xmpp;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.fenvedex.saaspass.controlers.CertConnection;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.enums.XmppRequests;
import com.fenvedex.saaspass.interfaces.CertificateSignerListener;
import com.fenvedex.saaspass.model.xmpp.requests.Auth;
import com.fenvedex.saaspass.model.xmpp.requests.CertificateSignerData;
import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.model.xmpp.responses.InitializerData;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 *
 * {@link org.jivesoftware.smack.MessageListener} implementation for processing
 * certificate signing messages received via XMPP.
 *
 *
 */
public class XmppSignerMessageListener implements MessageListener {
    public static final String RESPONSE_SERVICE = "service";

    /**
     * Method called on received message
     *
     * @param chat
     *            the chat
     * @param message
     *            the message
     */
    @Override
    public void processMessage(Chat chat, Message message) {
        // ignore responses once the signing request has timed out
        if (CertificateSigner.getInstance().isConnectionTimeout()) {
            return;
        }
        // This first parse reads only the service name and the result flag; the handlers below
        // parse the same body again with their own data type.
        String messageBody = message.getBody();
        MainResponse mainResponse = getResponse(messageBody, MainResponse.class);
        XmppRequests requestType = XmppRequests.fromString(mainResponse.getService());
        // Failed results and services other than the two handled ones are dropped without any
        // reply.
        if (mainResponse.getResult().isSuccess()) {
            switch (requestType) {
                case INITIALIZER:
                    initializer(messageBody);
                    break;
                case CERTIFICATE_SIGNER: {
                    signCertificate(messageBody);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void initializer(String message) {
        // getMainType supplies the generic type that makes Gson build InitializerData as the data
        // field, which the cast on the next line depends on.
        final MainResponse response = getResponse(message, InitializerData.getMainType());
        final InitializerData data = (InitializerData) response.getData();
        // Save clientID
        CertificateSigner.getInstance().setClientID(data.getClientId());
        // send certificate to sign
        final String decodedNotSignedCertificate;
        try {
            // The client ID is stored before this call, so it stays set even when generating the
            // unsigned certificate throws.
            decodedNotSignedCertificate = CertificateSigner.getInstance().getDecodedNotSignedCertificate(data.getClientId());
            final MainRequest request = new MainRequest(XmppRequests.CERTIFICATE_SIGNER.getService(), new Auth(), new CertificateSignerData(decodedNotSignedCertificate, "binary"), null);
            request.setRequestId(2L);
            // Sends the signing request through CertConnection using the ChatCtrl context; the
            // reply comes back as the CERTIFICATE_SIGNER case.
            new CertConnection(ChatCtrl.getContext(), request).execute();
        } catch (final InvalidKeySpecException | NoSuchAlgorithmException | NoSuchProviderException | IOException | OperatorCreationException e) {
            e.printStackTrace();
        }

    }

    private void signCertificate(String message) {
        // The fully qualified name selects the responses variant of CertificateSignerData, since
        // the requests variant is imported under the same simple name.
        MainResponse mainResponse = getResponse(message, com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData.getType());
        com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData data = (com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData) mainResponse.getData();

        // Certificate and password are stored before branching, so both the listener path and the
        // direct path see them.
        CertificateSigner.getInstance().setCsr(data.getCert());
        CertificateSigner.getInstance().setPassword(data.getPassword());
        // A context that implements CertificateSignerListener is only notified and handles the
        // rest itself; any other context gets the connection certificate replaced here using the
        // creation application context.
        if (!(ChatCtrl.getContext() instanceof CertificateSignerListener)) {
            try {
                X509Certificate certificate = CertificateSigner.getInstance().getCertificate(data.getCert());
                CertificateSigner.getInstance().changeConnectionCertificate(ChatCtrl.getCreationApplicationContext(), certificate);
            } catch (CertificateException | IOException e) {
                e.printStackTrace();
            }

        } else {
            ((CertificateSignerListener) ChatCtrl.getContext()).onCertificateSigned();
        }

    }

    /**
     * Parses the message into a MainResponse of the given type, honouring the
     * serialize and deserialize flags of Expose annotations.
     *
     * @param message
     *            the JSON message body
     * @param type
     *            the type to parse into
     * @return the parsed response
     */
    private MainResponse getResponse(String message, Type type) {
        // A new Gson is built for each call. A field is skipped only when its Expose annotation
        // turns off that direction, and fields without Expose are always kept; e.g. a field marked
        // Expose(deserialize = false) keeps its default value after parsing.
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                final Expose expose = fieldAttributes.getAnnotation(Expose.class);
                return expose != null && !expose.serialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).addDeserializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                final Expose expose = fieldAttributes.getAnnotation(Expose.class);
                return expose != null && !expose.deserialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create();
        // Gson returns null for a null body, so a message with no body yields a null response.
        MainResponse mainResponse = gson.fromJson(message, type);
        return mainResponse;
    }
}
