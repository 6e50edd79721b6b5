/*
 * Plain holder for a login or registration result: the company, the membership card and the access
 * token, filled by the member-result parser and read back through getters by callers of those
 * requests.
 */
package com.meldetor.jumpsite.models;

import com.meldetor.groupjump.models.cards.MembershipCard;

public class MemberResultInfo
{
    private MembershipCard.Company company;
    private MembershipCard card;
    private String accessToken;

    public MembershipCard getCard()
    {
        return card;
    }

    public void setCard(MembershipCard card)
    {
        this.card = card;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public MembershipCard.Company getCompany()
    {
        return company;
    }

    public void setCompany(MembershipCard.Company company)
    {
        this.company = company;
    }
}
