/*
 * Holds a private and public key pair of generic types and persists it on the device. serialize
 * turns the whole object into a Base64 string of Java-serialized bytes, and deserialize reverses
 * this. saveKeypairLocl encrypts that string through Engine and stores it with SPController under
 * "KEY_VALUE_SP_KEY_PAIR" in "KEY_SP_CLIENT_CERTIFICATION". getLoclKeypair reads the same entry,
 * decrypts it and deserializes it. Saving only works when both key types are serializable, which
 * PrivateKey and PublicKey are because they extend Key.
 */
package com.fenvedex.saaspass.certificate;

import android.content.Context;

import com.rennora.fenvedex.client.util.encoders.Base64;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PrivatePublicKeyPair<Prv, Pub> implements Serializable {

    /**
     * Keep this value fixed: stored pairs written with a different value fail to deserialize, and
     * getLoclKeypair then returns null.
     */
    static final long serialVersionUID = 1000L;

    private Prv privateKey;
    private Pub publicKey;

    public PrivatePublicKeyPair() {
    }

    public PrivatePublicKeyPair(Prv privateKey, Pub publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public Prv getPrivateKey() {
        return privateKey;
    }

    /**
     * This method gets keypair object of serialized in local storage
     *
     * @param context
     * @return Keypair
     */
    public PrivatePublicKeyPair<Prv, Pub> getLoclKeypair(Context context) {
        // Returns null when nothing is stored, when decryption yields null or an empty string, or
        // when deserialization throws. This instance's own fields are not used.
        PrivatePublicKeyPair<Prv, Pub> keyPair = null;

        SPController spController = new SPController(context, "KEY_SP_CLIENT_CERTIFICATION");
        String jsonPayload = spController.getValue("KEY_VALUE_SP_KEY_PAIR", null);

        if (jsonPayload == null) {
            return keyPair;
        }

        jsonPayload = Engine.getInstance().DecryptString(context, jsonPayload);
        if (jsonPayload == null || jsonPayload.length() <= 0) {
            return keyPair;
        }

        try {
            // The raw result is assigned without a check that its key types match Prv and Pub.
            keyPair = PrivatePublicKeyPair.deserialize(jsonPayload);
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        return keyPair;
    }

    /**
     * If serialization throws, nothing is saved and any previously stored pair stays in place.
     */
    public void saveKeypairLocl(Context context) {
        String serizlizedKP = null;
        SPController spController = new SPController(context, "KEY_SP_CLIENT_CERTIFICATION");
        try {
            serizlizedKP = this.serialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (serizlizedKP != null)
            spController.save("KEY_VALUE_SP_KEY_PAIR", Engine.getInstance().EncryptString(context,serizlizedKP));
    }

    public void setPrivateKey(Prv privateKey) {
        this.privateKey = privateKey;
    }

    public Pub getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(Pub publicKey) {
        this.publicKey = publicKey;
    }

    public String serialize() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        try {
            // Writes this object together with both key fields; a key that is not Serializable
            // causes NotSerializableException here.
            objectOutputStream.writeObject(this);
            byte[] yourBytes = byteArrayOutputStream.toByteArray();
            // Base64 output is ASCII, so decoding it as UTF-8 keeps every byte.
            return new String(Base64.encode(yourBytes), "UTF-8");
        } finally {
            objectOutputStream.close();
            byteArrayOutputStream.close();
        }
    }

    public static PrivatePublicKeyPair deserialize(String base64) throws IOException, ClassNotFoundException {
        byte[] b64Decoded = Base64.decode(base64);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b64Decoded);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        try {
            return (PrivatePublicKeyPair)objectInputStream.readObject();
        } finally {
            objectInputStream.close();
            byteArrayInputStream.close();
        }
    }
}
