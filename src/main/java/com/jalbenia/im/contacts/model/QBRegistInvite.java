/*
 * Result model for the inviter lookup, holding an inviter list and a recommendation list. Each
 * list stays null when the response omits it.
 */
package com.jalbenia.im.contacts.model;

import java.util.List;

public class QBRegistInvite {
    private List<QBUser> inviter;
    private List<QBUser> recommendation;

    public List<QBUser> getInviter() {
        return inviter;
    }

    public void setInviter(List<QBUser> inviter) {
        this.inviter = inviter;
    }

    public List<QBUser> getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(List<QBUser> recommendation) {
        this.recommendation = recommendation;
    }
}
