/*
 * Builds the X.509 trust manager for the connection's TLS handshake, in one of two modes picked by
 * whether CertificateSigner holds a client certificate. With no certificate, server chains are
 * checked against a PKCS12 keystore that ships encrypted in the code, choosing the test or
 * production copy by a constructor flag. With a certificate, that same bundled keystore backs a
 * separate server trust manager. A second in-memory keystore is then built from the client
 * certificate and its private key. The check methods ask CertificateSigner again on every call
 * rather than storing the mode, so they follow its current state, while the trust managers stay
 * fixed at construction.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;
import android.util.Log;

import com.rennora.fenvedex.client.eventbased.FlowTool;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.fenvedex.saaspass.certificate.PrivatePublicKeyPair;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.util.Constant;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SaasPassX509TrustManager implements X509TrustManager {

    /**
     * Assigned in both constructor branches, and construction throws if it stays unset, so it is
     * non-null on any built instance. It backs getAcceptedIssuers and the no-certificate path of
     * checkServerTrusted.
     */
    X509TrustManager defaultTrustManager;

    /**
     * Set only in the client-certificate branch of the constructor and null otherwise.
     * checkServerTrusted guards for that case, because a certificate may exist at check time that
     * did not exist at construction.
     */
    private X509TrustManager serverTrustManager;

    /**
     * Kept so that both check methods can call getCsr(context) again on each handshake and reach
     * the same mode decision the constructor made.
     */
    private Context context;

    /**
     * Throws if no X509TrustManager can be found for the chosen mode. Any failure while
     * decrypting, decoding or loading a keystore also propagates as a checked exception.
     */
    public SaasPassX509TrustManager(Context context, boolean isProductionCertificate) throws Exception {

        this.context = context;
        // Field initializers run before the constructor body, so this assignment replaces the
        // default of true on the field declaration.
        this.isProductionCertificate = isProductionCertificate;

        // crt comes from the context-based getter and csr from the no-argument one. Only when both
        // are null does the constructor take the bundled-keystore-only branch; otherwise crt falls
        // back to csr later.
        String crt = CertificateSigner.getInstance().getCsr(context);
        String csr = CertificateSigner.getInstance().getCsr();

        // Same pairing as crt/csr: password1 is preferred and password2 fills in when it is null.
        // The result protects the in-memory client keystore.
        String password1 = CertificateSigner.getInstance().getCertificatePasswrod(context);
        String password2 = CertificateSigner.getInstance().getCertificatePassword();

        // key for the bundled keystores, assembled from parts held by several classes
        String pass1 = FenveDexService.getInstance(context).one+Engine.getInstance().two+ChatCtrl.getInstance().three;
        // Drops two characters from each end of the concatenation, so a 10-character pass1 yields
        // characters 2 through 7 (6 characters). A pass1 shorter than 4 characters makes substring
        // throw StringIndexOutOfBoundsException.
        String pass1_1 = pass1.substring(2, pass1.length()-2);


        // Both keystores are decrypted with pass1_1 on every construction, whichever one the flag
        // later selects. The result is Base64 text, as the next step decodes it.
        String keyStoreFenveDexTestKS = FlowTool.decryptBluetoothParameters("gQipQdKz52420ai4hj7oaBGHJ8HEFvSBNcG0uAvUmb2tGm9nSoumB48zIctiAC0x5Bhg9zni3vYwBZlhhF+YBDtxl7Ta2ktEigPxXF5o5UZWsXvWeqndVeY8QcJavqgyp2w6sOPI5kj2bvCUibmcu5Yq3c0e+8l0oTSuupnXbZEBHBB0SX5SplDZOU59u6qXISC26mjt2hrtdaiGBN+klUK0tLIJEF224bSPmsJn3J1cKqRqk5otRhvTOrJwnMuoXsXoDo7lih67sAWNG/8n3qjkKrpSmGaUjmt9vz182H8AMtUORmJViw6r3dVJ0VzKmSGD2oG7gvOsoEePh+6vCaJVzClIeX6qgGOh83cGTPAA7DTTLeMRC/5ab81XuqB4+Qv3LewNj+UGbvBQwr3XNMbbpynbsuXRYnHB1kajutWEkI/kukQE0WFMBtr1idYOTOli+Z+5yJKiqRIDbU3cpIrqKUR2AwlXmXRWT9OyP3Hkv1DxhLK2z9DUNIa1OhK0n+90r2Kv+ALKoUj0ExOGdBB7OJ7Tx344AGiNu0t7mGtAcAv0yCwxGTcQAoLLcrIPd++sziva4hwvZo+eI+cOJQ8ZW0YVNYNJ3dCSl+Y9xl3OayIp7Aq1/7Kb1pDvQayqRXZlMeNlzn3csE0wruPXqMVwFWnwnqs4OF+/VfEtN5MbHEFPsyuilrRAVztg0Ahxr8dzeuULRVZHt7A+B8IOlO7ycbKF5mPT0L7bP0IcoFZa5RoFqWgQY2rfBKEuyTbVM+hKXw2njMUIZapdMW7KujYka0kIVL/S5pblheauWCu6nONLNfJQyN8/FSJhS8yC2KhgD5ihOz2eaVhJvHqX9AxRGLZpaqz15LD8ldUmBs4INIlTbVW/S6xnuaEzCoQcHx+YBWCbSmce1K4JzvDOuyXWI8XDpIsNVVVSLEQEMJ4U+HY2T2tcMK9i84tU2/pyphpanibzOnqbLkv8ID70SDeR9+cLHatZCKIt9r4UNioJGWzK6yq262eHuz8HGx53aPs0YDbfNCGm5ASSwDw/6QqByE+oWFZqELtvdZG5ilEdB+W6bun9yP2+CsLC3r+kNw6DOS/x1z+yKMZFGSdmhVAlZZnWM1b2zbJdmxvy3u6dZlme6Ef0qWiM3QhmzNOF5pzcL030s0kXZF4xRCzOg4NjdN/Rj/qnJ5CxG8WEaHT/Jmjd6m5lW3TEE6Vy41YiNUZRMwEXnxX2bQGvomRn5PvFDbYYsvuirz1a/P3WO7lZoRWFf7wy4oXTehmjoraMQ4LCo5uZsgqNdDAJgAEX1ygvdeSUsG8IYrT8IwQ8IkSua5T0aq7pCP9jGGD6Rmm5x3P5/PvAiBG+bktjVkvVEzwl/Vczi5gZbfBeGdjSXKLM+WDmP3ruIzyBRp62t2olebc92aPI75CK6EwmIiPiqiSGMfhAF3D048gApaC7yj9mg5YQV1+yguCnnZJ9ysny2t/0nveLzfGQ+hQUlCBGEoedWMwK+rXtFq/tHiml5iapcIoUBjQwd1hk94YIwIWHIoPjSd4vrcu9GOCVhUmV8p2yZRRsWRyJLJtabegX2qgle+Il3gSO4LStjUSlgoiEHSmvnDvhGQaZE8s8jSs20EXzea4YW9fwn/UR5ir/NBNfMm8Ny5kXLzH1OCGJIfsHVcJ8EthenlEpgaOCFQSUl+fUQlo277DNpMYsjYp133AWx6CWoNzbOKnwrJEFDMI/bFos7IXjtQ9Wkuco0MCk1roVH8TzA7tLQSvpI2jBVNVmQmYwPow9J7HfcOhX1nfNic2TsvM6TkvjQaxzh0hdlqxa+iS6axcIxomcxBy6nLj4G6TIcX9TxUm3Bal/s6hMBREgHN5Grotx1ODwr642U+C8iQRC8qeYNIiv6nlkPIUlM0JnX5bsE5/7gxNrqMiU0naTnSSN7x1Al7nOgXSALo8UQCnZ4DJrfhObE05RxTKz1BzBwwdM8W7i2jQUp5rLWagiuUhE6OVYBVBiENhyJv2y6YvNXhEapjpo+PHS1NA6Ve2M6fDfLi2jHJwHOG1+x/2hbEdKinX37JO08qRtuaMr6SJ8O+KeavK2wSKeBNRfOeuPfcPtN9tOKjr3SZnbbG28tTpIJW7hhBlSFjFW3JLlHlmxnwNYfv+kdny/uvYipJ+VD/1/XRyUI05mZyH/ynIt8OhKP6fkwULOwcGB3yQAFPaC65clKoG9hKtHiRlzNIZuza1MGjkLIiPYwxSouNy2aIrgiheK4TNy8wdV8YIens74YxjvEyu8m7Na60vA5fbIju9Kn6TdaHn7/BxmCiX2QV36dYHjIDv3c2ryr/TmY41TyPEfEx9KC6/gCncc9smzMxW2IdMMdR106r3kLFi/CbhO+hIwOnAcgwaXYUXzzUYRIh2JXbQrU09oZGKsE6l/zNfvRx9u8dEyNRbzLeVnamthYvNA1lbY7oKc8K+LogqJ7yBZkh/lgas/SC3ncRJgT5Nb93UlRSQB0ewdazCFBsnvFCtQ+tdfHubZKHx8DYJjDe2Eq+nKv7ANNGW9q9hbH8yDxVP0KSR317sgPG2UWQUKdlEedF4fX1AbfQcA+3l3tPBm1ssXdzrAw9xl4g8JrOUozGZRsu53TydUUcboIGugLHjDlTvAcooDIR7190IN/QiZFGk6/LBeo1Q4K26OD7TGEHbcD+LdG3/wa5//z/RL5Rm/dyCpTFtZebmoTG8WwyhOPVPZHvnyhddsGLFZNlI07aAn0L4GXHDzX/AsyWqY4UbQwcWu0WmKNYN2+Jw8lnxh7HGs9L7vFt1CZskQy+XSJBV/kwEL75R4GyVbOApVq97XW9tjOTAWmv3G1ptu2IL+rVHrTENNtH0uyBM1auaHe5VhMacH6XIzy8x3X1D6lAqmlT5MMh0OzwM17l8Uz0JRI3Xq/VNE77anwxJX7/cuR5ZfQMFb4W64B7g+027aNShtj0hMdVumdeH6aKpP5CJKapnHMInkVn/ljHwmaG+kSibbwWz6MVGIRkrvnw1FM33xvw4YtyzwtBMIFOpi9EcjPjrz0vDajTWKPU6T6pq/kxRxBqPaf5xEfBeXtqo14YhBt4cFLqepewLxVl5D5JCf7ZYUZ4BqctgOBll1duaRmKB/gmhQuUJ38PpSjfD+/TI9yvrzI3u3bBQYaOv7k9eJjb0794WUA80J8HJR9cXzvIEk6sEhDOU5dG37hN73hVcne8VsZINIif4YB6iVPYKAPNn7SvCILrkZnY/twgsNV66FOZlhgOZaaPFuCpgA/yAh2f1c0/BdVYUsuC5CMmBuXFkKvTyRIcFUNeeQraSXZHQTke5Ir1cXn7OkzB7c5xOYM88qRlqdps0P69W2JJwE+qJ7h8vGtILHc17ngA5nFb+hyzhD95R6jtcYHmcNbwSVB+b6aKMW+QhVLdRXdS/YUm+anFr+0kJkvStDd0O/6hNdqecOJcDadHog+cLsh+WSYAAnUWUoLr3ikc17dB/5dcO5zT39JP0NfnepXGZYgeV/9c9VvUpaDQJXp4ec4c+owy5JqekU01kasqy3aJej5uP3TQacw0y9OZDH7EnD2yzsfWhHDr7KtscQxBuRlBJyrj//jBJk8DHB24VvEsGgOW7bagPT3kQ2wQIzEBEpTaGwi8bqy4hj9lzKKCWjMvt02IgujErzmZePUgLWwRgz4MWFqIYn1MGprf6xHiDgRjmDQDFeCmARXu4HLyt6O7G1EqvDf5BE8FANU2AszZ0DbDgnNdI8iSUzDIA10Ghiz/UT/i8hnUytpof9xDC605b+dxyDYQHqbO7CK5rrRaMqVtaijHXd09nowBm7+YIz19/Oi+GJfs+NsD6eqW3jFS1oAPXlSEnhsyvGeg1Thg7vGtwyUutZCdkqrP+xZd+rV38sKkPW9NK5nB9eTwRsnmG5oF3EocuBKWb8msPoDJYi7/kcuv9DshC2N0s8jHM6u2YPez7OiYpywYm9IUnmh6jRgOBhmSQ7FqtSAOqgQGtjRRpdRos8VE/QTXDiocqZzpDTaagN5dsbAMf+HvzfgEILawtCPKko6xJAPp1Pfz/gco8TIgdkAc/tDYqPXHtjrMh3meefp189GTmEJfcfQCCmv/cxPjP1GHFulL6PKZkoaIOJnsxN7JyeKWSYNlSp/MCgG51HaNmz2/JtTfZWrVnPUiP2hkZHMWafsxBNxuI2KSQWdENaGguQ7r0WsDiZ5hCLyyNHSy1y+/0ZVEyRXdajnTFxfFF1shZw/azT18gx07yV6v40y9STdmGgkHuEJUFLCVhUXA2L+3JH2I1DTICPAElYRcMM/aZpX87fs00IoNq2VDm/xex0kG9eMK+eLj7jxWmaPd/aBc8S0/B+aUOF48wmth+EOn7g1HFxmFVAhcDxKAVKQzSzE68N4BR2sFMSDm3037tFzfMzWkRglnCtbxKNmrztpssmAOwOrli7PxbsUBVotgYsdncBXayCf4ZeO1127z0klG2gbwchx8MOqQGb2uuvPNX+t0E8HSmaZ0VkK6M+TWzPyOZka5gqyIDlIVqvw8BUd+4ln3rLZKzoUb1d9khFAafjJ6B7xxQPHlJASACmUwlsgae36kSKg13CpQ2Q7A2mzi+QIdNJEHGALXtzoW+atKEZiVpbqHU1Yd6aduRvA+lz172j1sq0usJPTZrvm58W3lE8/s9+cvM6txs/qQgqE97NyloJturjHP5K918rDV+Q0XD5OaueYoTGMBsVJoE8RLe06bTnl76qMIX7nFxq9icU6BHGSQuyu+lW+6xk4wbcBdnEzTBeOlMAv1qD0LB5KIJvGaMsRLz6CSk53ORtZ0w+NZH3r3K60qdMX18g6CcknLu+ae7TQfRR3gVes272uJUR51OPnEfLCIyQNaGB+m6KFioOupWkIz4ie6B1c3Yx+ZP2L/S6RwjDebSTC32HQoW2E2389qLiTPCVwzi4p9ErUJ8MrBAcbOyeOIshkKUtlU3TpOcirGp4GAZ/EeBhwTIwoDQVhg6z2NkVgQ+xR5X3uhy0vr8yvmsH4EibLrg9nX0bHeWWJAFlgberCTAmX8mp9+OIxQlEBkUiKwC6sNjNjYuc4vyYhZh/5eMNSn+RM6+LYJG5osNrcjghbHuneYRXdU8JtgWS6zdya2wpVe7hyBX9uv6n5yvk6OFX7q9M6AbQS8cHijIOgS1N6qp45/8vN27baRvGQRCl2AD7t4FZOt6NV/qb2/mcVPjOIoI1JfmMHBHyaW6ohyvDvxK0Ixr3iz2L5PaEwoIKQzEzgdKLXIceyCMEumBYXD4ew0hkJ9L+Q2NmFBtZTciwc98fzpTNkraBAEzfRXheQa7J/Hepp94UASahq7b6q90uVvQF9C1rrM5X63B5EU4f3pSPzMJXf9FV2uz6KIXID2b+e5SQ+jXl054ZB+uE37KSQH1Qd1gzzFqmnEyMT9k/1d+MTeGouL6GpP/JFutlBQsYWjjdeT3FD4WEm30F2Og7mewBeF3fOGKtIFOdpLXK4+ZkbYKxaTAPC+Xso91KUTJh75dreKL8+gqKHrWexjXgPFT6DmdBcB/FWeW4QsES2vCC4xosvK754cSevzf+ndwZkXq8S76ec57LbBOTKtWDu1lhS22D3s3AHB5oAQZqeGDEwtNVnom4aI+4/s4uHnZx+tuWIeNz4k69T8lxq72mjkaugbG3rJVbLN2qedrFubYxlelf2P4WjHvjRxJSIZYjJCd57ZbJ53gHUO9Ec5crxKu3RlKoLIC2AEzhWRZCrNMQoF72c5nbPyeCjiMpPX/wTj80MPdbVelrwlTiXmNi27DjOWWGpoeOuIaLFhDQgElKtnYFO0sX2a/IHA0v5uvrYZrjY9i7XIbikaAMnoAkFluVpFH3wY5/fZwoQ8TX0YpNycuFIZPp/dhDP1tZJGynFyTUf9RA+cTlcZlpmUmjVGoFY4Bee2ahvoLWq0sGsvNlngD1RzlomWzoKPWX7/oZ9K3le4NirgAHzuO6xIwjC2tflqa7IDLqckscbReJCQUqzHoStwm+xhs+yK5m8Q8wU9YaO38SZQeJeAfDvSB3m0EkzZtfLGz5iWB3Rpd5a49unFQtUECbAo27oZd0g1BH5+F5vtKZD+udMYXYzs2Ch3baFqkc3kER9UdfVUpt95F4g4qDqVHVHxOaSZhO5H64ec8MpuJ7041ljjW0dCkiFRHKdLacGCsMH+xb6m7VpL1v5+fc98NkdP1YBaOgSSYu9MuSzWl0wK/R2P6M1LR+t1Y6b/9wPS7euugSl0+OWr5/NAheiOWStsx4jruUk+UqNMaUcR9ky40ZdW4R8hB8CfPdcfoHVYHpL7Vg8Q6vy0V+Mdevl/CI4VQojeYSCOWFXb9jdhe0wQdJGmUYXFop68lIzeMaeciN4kf6ZXj978uDY8hdXjfoDGueYDSLO4pTpFjAN4owsSJ+1GE5GbDzxokIIYg0r6GWPiYq3582JmyxOmdsnWFJaV1uPnfz0W/iaIvYfO+/kyXKs6beVesoPvKkH+ayWO9HFm8IqbzQCeKs7cp2euIqJqVOy2SrQcs/tE4JRfPzjUIYia9u5SSOK4F/wV/SnkYwg8pVJ5xLwZY7SeUjSAVHWXkFq4G8Ca4cpLIaSDdFRsl9o1C9oe8uxJFM7ENlywkCX60gb6d0yHb1xpBCdk9rRaeX+xyH9SI6P1VJbi6MalMjtAHutEkgo1+lBmLMbyyu5hyrY9cNP+lyO1lIZyeDaBeKf/NDL0fj6la0mSsftf/RN4/zBwkFP/GqSFwsgcuDc0ndGLtvd3JcX0LZtZiULINS4OKRc6lNSqYz9IeW22mJ35ZF4LE1lwAmfUlJ77J+ZOBSGojZoKcRaxM6MTqV2tg8vBgcsyNhRiRimFO3atDeK1ymQrprCRqLq40IrHEJwNBRN4CWHqIcTQf/o4I8OXZR6gntZHAmPkpqcCRuVtqHSaor6Nqsz8CxQFfdfkmHQnHGgBfg9vtajqW8EzYMGXzeW5ARDesVLbA1vib5mJLBHNUmMruD0OW1XhsVqJ05u3x/gM05sx6XE2POG8m0y6gKSl95T20oGAxJJmxO49g4ug1yCVampRUTYJEyMSCFLfYMn41XrE4dj41Y1qaR2UUs7JZ2d+Q4vKmb+xeYgIWtjn+TSsCD38u4CWfbqUa8EESjp2rOTB+hpIgXQPLlgfOuhOoloNpLRxkqqXhvz+k/rczyy7mko2O75Necx3YNbKOeHuywUDNfm47fhwUQ2lA++4KnY38k29htvvhYBEBSQZPzQ/G+212EcpIbcofYlht36RoJf1P1Jeok64ohHwlqRdwMfbKXabHKKZLqIj4ZxwDBBC83yBOk2+Nv8j81LUbVumV3xsAgaj/2d0kKrjavbaW3dyilFPHZ4hbAzQ5JAIcKLHWlc/MbYHi0tjYyWrX0FTYbH12L6iM6ZJKSy8CI2V7krVCJ2BjGA7KXedHFMxqROpefNZSU9w18ghHOSxQ85UKaVZSBv0g+SBZiQOK9NPkeaqm8nHxanMBkiu82DP9cYz1qyIvtdMlj17lFtHmdHgnB0hO1Po73iRA2O2u4HQcveMQ7ghf/jVKUkNSSuKEsRBxQN/WmUC1MyMax+27kJ5WgSB0J4WIe9kyoXshIO1FOfMA+eKsOCJPJCjvIaENGR9YHkWFeIjizFiXLvMoKhM7SQ9W6dAwSs8Aqy5OO6QLEtg4ykbCaFA0BnelBPlDyBWNpszQOLJm0sZbCNfb4CVcbZHLVGWk8J+Egigqskig34yuX5LVaH6SMVwrCtj5re+7NBog+PWCKpkx8AeoknAs1k+ABAADCSOw5wMQQCV+hK82wZo5Z1jA2HuVELKTF65OBZs7q8uxGMStm+JCqhBbxhhlkz5Kw/6+5jIly9yKYTaOSvBd71w9JLZVNuuDdiM2uY3HTgD1KUlxKLQ==", pass1_1);
        String keyStoreFenveDexProdKS = FlowTool.decryptBluetoothParameters("gQipXgFsVEV51w4LB+Ds5f77gKObHC5eAZWUMrF4NNJ2nEsq8VODJCwgWh8el2hES1CrlifWy7pXuAGckEKySVj7rE47UNd7dnp/2CioG7mlerF4C9Eun4ByYnsHehwgWdHC//vM5wLekau5rqtOXjXF6gRhcIqd3niVNk7bfMC5q/ZmQtK5VRx5Z5b0giB1Bp1UeWPSCQmc8Tf9S3bISqBMOjI2S8prk2aKFJtRFpjvGn+DoUzUzKk12xCgU3+47ql86X9S3YKhcckILu3DERfC0YD8StukxHOdIGTU9AaEP9WJ3GTMBExTZkT1B4qmE9gbN3dpU22nt4g32uO3ntOyi9D8iuESs2kaNEgoZW7AJDG5dGPZRQhs7z8mga8ZN8HKH9NvdGRd6uj3+/Q5BRKaeO1YJQMEefQ74OwgFUEaaXaMu95Cb+tU6K1fYpr2XQ6lKLFEhlqmzR/Lurg3U9CWoBrGzqZumd5Gnm3dEWhkWWG58Cjz71+3FNztz3EfnOmgKGhznimltKrtqtjgwxpwj7bF9drkDmiHniNpHl/Dn0ICEi7neP0dJPuvDmOJIymTk+6oj7bx+zY7G2a8CW1QrlJQeXGeNwIrEZILhAdE2tQZopZwQO5ukEV9oN4Md4YxwqNzN20UGouDU18e03IfHESuHEFi/svbl4Bc6XK83mFCbgD2u8kQHkDc/22AtjGsq2DTuKo4cMByjLarUgN245ZZQloTBF57TOJ1ma3AicU/LhvGi335AEoDbjahNtewVsZuq97u2qA7c/6hVWMjAKQxx/caRMovN1xRbGcX4NHDMxWQwv1Y2VQ0gdPLLqDSWCkYAMHHSMLuQ7OvJ9jbvvjEBDgkC0XbzmiR/ZmJb4KzIPDUStJAT0KbkkTovWZQL3PF/EG87VTM1XLo6h3MWA6mR0OV+wLijyRCJPTqcnrpEyb/ibGTMvABXDBAyX2JN6IdVbb4St9MHgEcy6jkgxW1Pw22rV150YpS9v5MIW0yxzSAKmO203XMruzcp7Z+wxHWTUkP6QJF1FQV3oZSMQybtF8x63UjWR7xTjqcZMKfwKTA5rriNFH79Sl3qGArwJLveW5Sl0VCDyXwjVFwZvCQbFg4x7+hT1L9lMv3jWWzb59IxbgMWuU1Vt7Qo4KgtC0tO8HEQIamHCM0CvQyVS+3ALIDqC2RhzUuG7x+fQltyzV6S1xHdqYlu/psqooq+8tVlK3Dy3efTj9fsZB1rRfsGOpoiKdzfsEuBBpG0KY53UwIvsAYbdjDygpOz+bBpn3vvcuTlXmMYRB2Y3/IZzzKypQWwWbiZqyEOtuW7p2y/x2sTfMK70a5wL/3zezcXi+0R2T4CTwsrHQGU8R35T8SLFdY6lAHCQJrGPZVy3WJPkbRDgtZv7zN767+sfcN4xzxsRAn3tXZp+ZZ0vEUo0jqxeruB2lMOdQ1Qdb6lLCTt1/GwoUbDTRK+vDyAgCgdRvXzB2GEXndc/hzA1/I0bHaYAAEWNZCd08G5XNmL3WantrcZjLvncwyRWRS8bAIQJer7yM+4pIz0Q/WXIm19IXgxMqg4UqFvalYAbrMdmgl4aTSB61JRyeI/81Dr5T56DGtw6fe3pp1Xv0y+64Ql4pr+3MRivWDblkRj1zl72tOSSzPc5JyTkSpLUsZVax0CVGbeIJNn7OobM/dl04FokZYh9Sms8MEGVE3yjR3++N5TAcrBpP4VQ4mazDAkv06lUODO6MqRIXG9lD0gk5rDlqOIijL7TJmnizd6EoWCoczAXch6TGOfcOww3O4+3sX/lURgCp33OfmeiEmek/VR3hY0/4NcxiGT7Ahur1o1XMLxkXU0rnV7qgWPsPSg+nFb3On6WCibRriDCUVx5f7t3PIFbhrNcUWFhPFhJpWgB1VNLERcKy2/U2SoAz01UECmdODoLU5OgmdvQN1MJ2sEF3QMd7x87+iCnqHCARBvpQ2mv65lfhg7C/X4ZzOf06YXb17S58+KWuh6s/SeSgcvIwlBGQGNINtgSxnJBvbwqV4KzwseVtHrEQeOPpL2tqTh3ZdYUcamqXVVyEaUAStMfWQoDtQTqB+j5SiM4WJprTQxQ9mZE80EXOb2qUNw/e/yZbydAJAY7ZjKDfQO2XaQS2isWTU80xmpwH9I0uzfRRtwL9IGhCk1QIjHbp/l+QiHK0F45HOC3NME2QtpkSVU/6ZBi1JM3t4DByOnRIxJo4LB9hkk2tlgyKw/ys8/1tdM5qkNSqPYc6nUdfK3tbpPJN7YdXhFi+fmlXXEGqk/UH+d8qaJs//ITs1+KgwFLXfsSpDluS8uQMShtk03mGRt1ZXE5vb3vXB3RlJbuGgidk6/IMKROSO5WsNOlOjVmT2UBkL6c38mVaxfLrnxjoWeoe7vAD3GO/9KNv8TgEVkXunLg8ZOD446KXbBAz1/N51N2HXVKrdY/qLoh7uMCFaSXxygcZJNUd9mkcZEZY14Yqq+TZ6iisVnLFD+mf7pJS3ejT67dBEQGmohCY6k8DHhpfESo3qV3Gxtu9TpimFHLoDYEHQcDzhbQ7qQekdeyW+Ts6LexbgvdhiPaq6SdNao20fW9cx/LOmWbwGd6dYy6NbMw2nRP4oC3LTzwE0Z8L17ARwwFqhy/OtaSYtpiJIS/1J086gxNtaky+EMyarZuv02NgY/PXpXzSJSkEUAlKu93M8rLUVmSqAt9XnIIiomCbUWUww7ljbefLTZxbPLMAvgHGJTj2badxnoTWcFHBRckWOHD8GkRvyuQrLYWZ424nKsfXtNVAJFMleop9uTSvfd9J2WDkOmgLz6zmFAzwg6yRTCTt/zcdO0FGVqZwJsWBN/+eGh3Q/O8F3cG+JbRhr0uhx8LC+alL1bqAaTffpENll02DVCSKQZC+cDn85YbRntCpuEs0yHdMTiFGPlG3MhS5547beA+JaYQnR3SAoJ8Z1HfP/dbgtiwmR82N/aLRQFY/WhcXAPyNzBEvDoJ2y6TYgJ/LIkYNH6LSWuQ/9h9rqSJDRFa1yPWb2XpjxEEzIRTo648sJHCn8L75sm0TarSU9nyqhgun4CVd56y/+gkIy3fxNLGknBrYA87zJG+b3b7L1CIZ8TunG//1z1PVwfDwMigyu7gDkeO+YIktXujTtqxXhjftRSXqmLPhkoZ+VrTzD/HBZAakDf1Qo/cTp7L8ldYhelv+uPqSUSWrhVz9koMUb6O3OlgzAvlbuwaZbC47eqPfedGWTwZIcXDq7jjb9OOEDZyXc68io9D0hXYwA2tlzj758niGjv8Vl+VHKd3JC6AbUiz6mmxiO8XZZJKu7JEfJM9t+VPYF7ibyQ9pR3KyrvnYVpy8IbwF8ykOyEpkkyT9LAzJ9MYzBGyR7F53oLYlqjbI+Cac88MLo/iOv8Fn6VyBH+Pbnrn7CGfnL6HSTRsRHjVwGFO/6dpNbvJZv23aj+aoVpBWf9uempIZbdpysnnCgnD3ocIf46qNSdyqvBRqJ3Ct/v73SGskLJ5UW+sCsXUoWpP10KCzL2h/jXuHm8ILsFpMhWT2HXTu3/KLO4tovTyocwPIdRmGzIbpYoq/ikZFDUijEOhv8wkahtXxttk7msjjEFfVpkm+lBhnhmheXh8hMJDjvd21i63RSLvzPHe9QprwaIYjanPRVu+qHXi+HTBtQB2ZQvbrexCiP86sUuIfU1PK33M4iW1YRZMU5CeTLEZ2Bf4Hft6yfu/BaSGr75hnSuHLsDfOgCmJfOiyTU7I8nvdmG1nDl/908g+UWJkvhSNcLvTsvPS3XjD4oOTEBMA+HkPHVY+/5govN7vSBXEDf76s9x+pxi+EJBlhXB9puGkKvrEGQSNMWiMi+Nr9isHBq6Tfcg1JhskbHQnkQ8gzqAdIz6lWKU4rylVo050oC6IolxXln5grn0pb0z0Vvcm/DmdVxMGs3qUnQpMrWdyRAGk3AJymZLVJJYiBEU0IOGmdYIrnMvxBqWY3eFmpFv41fQM7hI1EhLDxF353KxnO6cR/k+X+4bI/dmz2iL2LFvN+eE43HaWrvlkKVgWPmeGHvqnpL3fizSrXt9rz2VKVQWqUOhhEaB6CB2/37SQnwUFZMcDA1OstTgQiqrJ1xiwhEeMbG2OxW4DWrM6c4pZOzZ1zECtMZkbXuEYbFAnZeOvU9D+oslkvGJQlrgqrxDch85BG8RWpx3eMimnoLgdbr1k/40cxWKdKm0RQKjNs1cUDdExRrCIj3FM4DL+bPZBIH+qZySNq2wq+9UZDuIXTUxmGoOqoUgHcTz9oczvIydvp7bF+QaeQdUCNh9As9vAP6AGSGw3fR95jxHuHthOQaprI54wvl6ZUGUWxIftKUMRZg1jVuk0TW4iStzD8DzXBvMxidsmKCjFJG3JybgOGL4gxVlqNu6Sbz7dLoWieH0fgEXBrvk7pWTTSVBtQbXx37M/aVeoRxTaHH9tIfz4EgokUQmvtUNKdn7n5sBi0CRDicOUkW90kP/m2vX4NFxUhAbvZ3mY/seCg6bUBbF24adw39M5V0tnjsSdknGkN4GSG+6wwjJUKdJBAfOCeKhv4DpvKRCnKGlHrCD9Jcvtur5yl+gBeN4y6me56vyBwIhNXD09VPvNrEg+bhaOg4gAjYY6xeAWHCACzowlGyWe6LWxyFP2war30gDq4buxTWCe0AybPZ/twTQpONcXk6HH6WYOnReppjAaKoPl7c8wHs4qq9a28Cwhn9hsyJMgu1Y39+0h1RVrcm1Xu2p/e9dowriXF4HoVDaAjcZyaiJ455VzgKXQy1FuGJJXt9fais0XxtDHORtpBZjtLWtU/2PCCrRp8Js60SnGpC+lQVbRRHvKnSbsPBBFX02d4JrYxM4+Nmk8AfyqFauM0x4hoUSBgFGA+4M+C5aZUHAkOOp9seyBcn59hpSNo5BcP5T5Z3LEYfiJNbU9dwmEUJ0wo0nahcneLI/1zRVNgkZWYyzDfGgQJ+RFSwZpaLHrB8g/ovRsXyF0xEzIMO8VsF9nDpN79Pa4PR1LKuFEv90NN8Gv+KKTTlOB9R4eqt559yzQ4UfOdIhwcrgcVf5+uUJkjPIsmuCDm5YtPiyDd9H3EhzhvkJtXyjNK1aYk9m9aq1LNgR1uFWiqwK+Lackx512onnFHZSbDKeQrCxNZslS3iH4bo4HG0NVVwffcYjeiYVwvFCX3BbIYa2pN3fh288xmDPiu5D8qJa/bJ2drb2pfUk/HxBI+e/jkrg1/bq8nUc4xzh8ByQS7LFKPNazRivVLo1fzyysRjZJTJpzzBCtvVorTuSs4wIuAcJwNXMR5dZ4W3RzLyMSr0OhsFS/irJm9N7a99AIjiJXNiAyj87sWnDcZ38X5PO+SzdHodffgQEYPGutvrgUmsP0OKCK8orKVSWx5M142HuC5FGiYUOV6h1VxJlmb3Z8/xMCyQNtIJDMA6DJ1G02uWl8f/QTWitK11mdrUxHDlkyMNFwy4fu/lcpgLN/YRh4ZJSpGrFz03IAhH1bsjPnsa2ky1hkeAvgXNfGyfCuqQlZe15x90vdXGN69Y1DwrRFMla4QRiItgBzEwwyCbnxcrh8dLmSBzIqSK3v4ZCyC1u8j9sJafWUeHkSKD8x97B2YTcJUNpsVS0rm5/3i74SwzrICrZbpgwXKZ6x5Jg5s+g9bzhAPPUh7vqzySWm7a5k3U8XwKMpSDeSHEWddCPhrrExWBWwA3IlpdUwPPmaTs7SasoqkeyTvAbJQzIW6q1EO8NwOrhns0DRWAp3thLQKogPPVntQEH7eiUvo92p8UEHEcPgKfNSsxs0iqUrsHMws", pass1_1);

        // Each decoded array holds the raw PKCS12 bytes that a keystore load reads below.
        byte[] keyStoreTestBytes = Base64.decode(keyStoreFenveDexTestKS);
        byte[] keyStoreProdBytes = Base64.decode(keyStoreFenveDexProdKS);

        // Only the stream for the selected keystore is read and closed in either branch. The other
        // stays an unread in-memory stream.
        InputStream keystoreInputStreamTest = new ByteArrayInputStream(keyStoreTestBytes);
        InputStream keystoreInputStreamProd = new ByteArrayInputStream(keyStoreProdBytes);

        //no client certificate: trust the bundled keystore (test or production)
        if(crt==null&&csr==null){

            // This keystore feeds the trust manager factory directly, so its certificates are the
            // trust anchors for the no-certificate mode.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // false selects the test keystore and true the production keystore. Each is loaded
            // with its own fixed password literal.
            if(!isProductionCertificate) {

                keyStore.load(keystoreInputStreamTest, "changeit".toCharArray());
                keystoreInputStreamTest.close();

            }
            else {
                keyStore.load(keystoreInputStreamProd, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
                keystoreInputStreamProd.close();
            }
            // The platform's default algorithm is used, so the returned managers are whatever that
            // provider produces for a keystore-backed init.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The first X509TrustManager in the array is taken. The return skips the throw at the
            // end, which runs only if the array holds none.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    return;
                }
            }
        }
        //Otherwise will be dealt with the security certificate
        else {

            //if the password is null get from the library of SaaSPass
            if(password1==null)
                password1 = password2;

            // After this line crt is non-null, since entering this branch means at least one of
            // crt and csr was non-null.
            if(crt==null)
                crt = csr;

            //server certificates are validated against the bundled keystore (test or production)
            KeyStore serverKeyStore = KeyStore.getInstance("PKCS12");
            // Same flag-based selection and fixed passwords as the no-certificate branch. The
            // server trust manager therefore trusts the same anchors in both modes.
            if(!isProductionCertificate) {
                serverKeyStore.load(keystoreInputStreamTest, "changeit".toCharArray());
                keystoreInputStreamTest.close();
            }
            else {
                serverKeyStore.load(keystoreInputStreamProd, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
                keystoreInputStreamProd.close();
            }
            TrustManagerFactory serverTmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            serverTmf.init(serverKeyStore);
            // break rather than return, because the constructor must go on to build the client
            // keystore. If no X509TrustManager is found, serverTrustManager stays null and
            // checkServerTrusted throws at its guard.
            for (TrustManager tm : serverTmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    serverTrustManager = (X509TrustManager) tm;
                    break;
                }
            }

            // This factory is initialised with the client-certificate keystore built below. Its
            // manager, not the server one, becomes defaultTrustManager in this mode.
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // load(null, …) creates an empty keystore instead of reading one.
            // password1.toCharArray() needs at least one of the two passwords to be non-null, or a
            // NullPointerException propagates out of the constructor.
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, password1.toCharArray());

            // The chain holds only the single certificate that getCertificate builds from crt. No
            // intermediate or root certificates are added.
            X509Certificate[] certChain = new X509Certificate[1];
            certChain[0] = CertificateSigner.getInstance().getCertificate(crt);

            PrivateKey privateKey = null;


            // getKeypair() is called twice, once to test and once to read. The signer's key pair
            // is preferred when it exists.
            if (CertificateSigner.getInstance().getKeypair() != null)
                privateKey = (PrivateKey) CertificateSigner.getInstance().getKeypair().getPrivateKey();

            // Reached when the signer has no key pair. A key pair stored locally for this context
            // supplies the private key instead.
            if (privateKey == null) {
                PrivatePublicKeyPair privatePublicKeyPair = new PrivatePublicKeyPair();
                privateKey = (PrivateKey) privatePublicKeyPair.getLoclKeypair(context).getPrivateKey();
            }

            // The private key is stored under a fixed alias with the chosen certificate chain,
            // protected by the same password1 used to create the keystore.
            ks.setKeyEntry("SAASPASS_KEY", privateKey, password1.toCharArray(), certChain);
            tmf.init(ks);

            // The managers here come from a keystore whose only entry is the key entry set just
            // above.
            TrustManager tms[] = tmf.getTrustManagers();

            // As in the first branch, the first X509TrustManager wins and return skips the final
            // throw.
            for (TrustManager tm : tms) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    return;
                }
            }
        }
        // Reached only when the selected branch's factory returned no X509TrustManager.
        // defaultTrustManager is then still null, so no instance escapes in that state.
        throw new Exception("Couldn't initialize");

    }


    // DER-encoded RSA public key of the Openfire server
    private final byte[] openfirePublicKey = new byte[]{
    };

    // DER-encoded RSA public key of the CA
    private final byte[] caPublicKey = new byte[]{
    };

    /**
     * Declared after the constructor, but its initializer still runs before the constructor body.
     * The constructor argument therefore always determines the final value.
     */
    private boolean isProductionCertificate = true;


    /**
     * Asks CertificateSigner again rather than using a stored mode. In neither branch does it
     * raise a CertificateException, so every client chain presented is accepted.
     */
    @Override
    public void checkClientTrusted(
            X509Certificate[] certificates, String authType)
            throws CertificateException {

        //no client certificate configured: nothing to check
        String crt 	= CertificateSigner.getInstance().getCsr(context);
        // Mirrors the constructor's test: both getters returning null means no client certificate,
        // and the method returns at once.
        String csr 	= CertificateSigner.getInstance().getCsr();
        if(crt==null&&csr==null)
            return;

        // Logs each certificate and the auth type only when Constant.DEBUG is set. Nothing here
        // rejects a certificate.
        for (X509Certificate cert : certificates) {
            if (Constant.DEBUG) Log.d("XmppTrustManager",
                    String.format("Checking client trust on [%s] for authentication type [%s]", cert, authType));
        }

    }

    /**
     * Relies on the constructor's guarantee that defaultTrustManager is non-null. In
     * client-certificate mode it reports issuers from the keystore built around the client key
     * entry.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * The mode is decided again from CertificateSigner at call time. The no-certificate path uses
     * defaultTrustManager, and the certificate path uses serverTrustManager after optional
     * production checks.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {

        //no client certificate: validate against the bundled keystore (test or production)
        String crt = CertificateSigner.getInstance().getCsr(context);
        // Both getters null sends the chain to defaultTrustManager, which the constructor's
        // no-certificate branch backed with the bundled keystore. This holds only if the same
        // state held at construction.
        String csr = CertificateSigner.getInstance().getCsr();
        // Whatever defaultTrustManager throws propagates unchanged, and the return keeps the
        // stricter checks below from running.
        if(crt==null&&csr==null) {
            defaultTrustManager.checkServerTrusted(certificates, authType);
            return;
        }

        // The null, empty and auth-type checks apply only with the production flag. With the test
        // keystore, the chain goes straight to serverTrustManager.
        if(isProductionCertificate) {
            // A null or empty array raises IllegalArgumentException rather than
            // CertificateException, so callers that catch only CertificateException will not catch
            // it.
            if(certificates == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }

            // An array length can't be negative, so this is true only for an empty array.
            if(certificates.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }

            // The suffix test accepts auth types such as "RSA", "DHE_RSA" or "ECDHE_RSA" and
            // rejects e.g. "ECDHE_ECDSA". A null authType is also rejected here.
            if(authType==null || (authType!=null && !authType.endsWith("RSA"))) {
                throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }
        }

        // Happens when the constructor took the no-certificate branch but a certificate exists
        // now, or when no X509TrustManager was found for the server keystore.
        if(serverTrustManager == null)
            throw new CertificateException("checkServerTrusted: no trust manager for server certificates");
        // The final verdict comes from the bundled test or production keystore chosen at
        // construction. Its CertificateException reaches the caller unchanged.
        serverTrustManager.checkServerTrusted(certificates, authType);

    }
}
