/*
 * Checks three service rules without a running service. EVRemoteValidator rejects missing or short
 * arguments with fixed messages, and a key from encryptKey decrypts only with the key that
 * encrypted it. EVRemoteDBHelper keys its records by app, hash and user, and deletes them by user
 * or by app and hash. Rejections go through assertRejected, which compares the exact
 * IllegalArgumentException message.
 */
package com.midator.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.midator.evserviceinterface.aidl.data.EVEnrollRequest;
import com.midator.evserviceinterface.aidl.data.EVRemoveUserRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The rules the service's jobs rest on: request validation, key encryption and the registration
 * records.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {

    /**
     * Like Runnable but allowed to throw, so the lambdas can call methods that declare checked
     * exceptions.
     */
    interface Validation {
        void run() throws Exception;
    }

    private static void assertRejected(Validation validation, String message) throws Exception {
        try {
            validation.run();
            // fail throws AssertionError, which the catch below doesn't take, so a call that
            // returns normally fails the test.
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void validatorRejectsMissingArguments() throws Exception {
        EVVerifyRequest verify = new EVVerifyRequest();
        // A blank id counts as missing.
        verify.setUserId(" ");
        assertRejected(() -> EVRemoteValidator.validate(verify), "User ID argument is required.");
        verify.setUserId("alice");
        verify.setNonce(new byte[7]);
        // 7 bytes are rejected here and 8 are accepted next, so 8 is the minimum nonce length.
        assertRejected(() -> EVRemoteValidator.validate(verify), "Nonce argument must be at least 8 bytes long on verify request.");
        verify.setNonce(new byte[8]);
        EVRemoteValidator.validate(verify);

        assertRejected(() -> EVRemoteValidator.validate((EVRemoveUserRequest) null), "Request is required.");

        EVEnrollRequest enroll = new EVEnrollRequest();
        enroll.setUserId("alice");
        enroll.setLicenseCertificate("  ");
        assertRejected(() -> EVRemoteValidator.validate(enroll), "License Certificate argument is required on enroll request.");
    }

    @Test
    public void keysDecryptOnlyWithTheirKey() throws Exception {
        byte[] key = EVRemoteServiceHelper.generateMidaTorKey();
        byte[] encrypted = EVRemoteServiceHelper.encryptKey("user key".getBytes(), key);

        assertArrayEquals("user key".getBytes(), EVRemoteServiceHelper.decryptKey(encrypted, key));
        // A different key makes decryptKey return null rather than throw.
        assertNull(EVRemoteServiceHelper.decryptKey(encrypted, EVRemoteServiceHelper.generateMidaTorKey()));
    }

    @Test
    public void recordsAreKeyedByAppHashAndUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EVRemoteDBHelper db = new EVRemoteDBHelper(app, app.getFilesDir().getAbsolutePath());
        byte[] appKey = {1};
        db.insert(new EVRemoteDBHelper.DBRecord("app", "hash", "Alice", appKey, new byte[]{2}));
        // Same app and hash as Alice, differing only in case: this insert replaces that one, so a
        // single record remains, holding key 3, and the upper-case lookup below still finds it.
        db.insert(new EVRemoteDBHelper.DBRecord("app", "hash", "alice", appKey, new byte[]{3}));
        db.insert(new EVRemoteDBHelper.DBRecord("app", "other hash", "bob", appKey, new byte[]{4}));
        db.insert(new EVRemoteDBHelper.DBRecord("other app", "hash", "alice", appKey, new byte[]{5}));

        assertArrayEquals(new byte[]{3}, db.select("app", "hash", "ALICE").getUserKey());
        assertEquals(1, db.count("app", "hash", "alice"));
        assertEquals(0, db.count("app", "hash", "bob"));
        // Only ids under app and hash are listed, in lower case; bob's other hash and the other
        // app are left out.
        assertEquals(new HashSet<String>(Arrays.asList("alice")), db.select("app", "hash"));

        // Deleting by user id alone removes alice under every app, including other app.
        db.delete("alice");
        assertNull(db.select("other app", "hash", "alice"));
        // Deleting by app and hash removes bob's record.
        db.delete("app", "other hash");
        assertEquals(0, db.count("app", "other hash", "bob"));

        // An empty user key is rejected like a missing one.
        assertRejected(() -> db.insert(new EVRemoteDBHelper.DBRecord("app", "hash", "carol", appKey, new byte[0])), "User Key is required.");
    }
}
