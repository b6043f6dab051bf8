/*
 * Holds email addresses in a static HashMap keyed by getEmailId(), shared by all instances. create
 * replaces an entry with the same ID, and init adds each item of a list through create without
 * clearing first. getVerifiedEmails copies all values and keeps those whose isVerified() is true,
 * in HashMap order.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.EmailAddress;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailsDataProviderImpl implements EmailsDataProvider {

    private static HashMap<Long, EmailAddress> emailAddressHashMap = new HashMap<Long, EmailAddress>();

    @Override
    public void create(EmailAddress emailAddress) {
        if (emailAddressHashMap.containsKey(emailAddress.getEmailId())) {
            emailAddressHashMap.remove(emailAddress.getEmailId());
        }
        emailAddressHashMap.put(emailAddress.getEmailId(), emailAddress);
    }

    @Override
    public void delete(Long emailId) {
        emailAddressHashMap.remove(emailId);
    }

    @Override
    public EmailAddress getEmailAddress(Long emailId) {
        return emailAddressHashMap.get(emailId);
    }

    @Override
    public ArrayList<EmailAddress> getAllEmailAdresses() {
        return new ArrayList<EmailAddress>(emailAddressHashMap.values());

    }

    @Override
    public ArrayList<EmailAddress> getVerifiedEmails() {

        ArrayList<EmailAddress> allEmails = getAllEmailAdresses();
        ArrayList<EmailAddress> verifiedEmails = new ArrayList<>();

        for(EmailAddress emailAddress : allEmails){
            if(emailAddress.isVerified()){
                verifiedEmails.add(emailAddress);
            }
        }

        return verifiedEmails;
    }

    @Override
    public void init(ArrayList<EmailAddress> emails) {
        for (EmailAddress a: emails){
            create(a);
        }
    }
}
