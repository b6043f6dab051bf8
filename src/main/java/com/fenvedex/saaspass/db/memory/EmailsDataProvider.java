/*
 * Defines an in-memory store of email addresses keyed by email ID, with a query for verified
 * addresses.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.EmailAddress;

import java.util.ArrayList;

public interface EmailsDataProvider {
    void create(EmailAddress emailAddress);
    void delete(Long emailId);
    EmailAddress getEmailAddress(Long emailId);
    ArrayList<EmailAddress> getAllEmailAdresses();
    ArrayList<EmailAddress> getVerifiedEmails();
    void init(ArrayList<EmailAddress> emails);
}
