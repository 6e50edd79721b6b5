/*
 * Turns Gson-decoded JSON maps (StringMap) from the premium API into the app's model objects.
 * parseMemberResultInfo handles login-style replies: it reads the token, takes the company map
 * from "premium" or else "result", and then builds the card and its jumper through
 * parseCompanyInfo, parseCardInfo and parseJumperInfo. In the company and card parsers a field is
 * copied only when its value is present and its class is exactly String. parseDefaultGroupInfo
 * passes the first jumpsite entry to the shared URLRequestParser.
 */
package com.meldetor.jumpsite.helpers;

import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.jumpsite.models.MemberResultInfo;

import java.util.ArrayList;

public enum AppURLRequestParser {

    INSTANCE;

    /**
     * Never returns null: a missing or non-string key leaves the matching Company field at its
     * default.
     */
    public MembershipCard.Company parseCompanyInfo(StringMap<?> info) {

        MembershipCard.Company company = new MembershipCard.Company();

        // id
        Object valueObj = info.get("id");
        // The exact String class check drops numbers, which Gson decodes as Double, so an id sent
        // as a JSON number is not copied.
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setId(value);
        }

        // name
        valueObj = info.get("name");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setName(value);
        }

        // description
        valueObj = info.get("description");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setDescription(value);
        }

        // location
        valueObj = info.get("location");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setAddress(value);
        }

        // jumpsiteId
        valueObj = info.get("jumpsiteId");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setDefaultJumpsiteId(value);
        }

        // contact
        valueObj = info.get("contact");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setContact(value);
        }

        // status
        valueObj = info.get("status");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            // Any status string other than active or pending, for example "closed", ends as
            // INACTIVE; a missing status leaves the default status untouched.
            company.setStatus(MembershipCard.Company.PremiumCompanyStatus.INACTIVE);
            if(value.equals("active")) {
                company.setStatus(MembershipCard.Company.PremiumCompanyStatus.ACTIVE);
            } else if(value.equals("pending")) {
                company.setStatus(MembershipCard.Company.PremiumCompanyStatus.PENDING);
            }
        }

        // auto-add
        valueObj = info.get("auto-add");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            // Only the exact string "yes" gives true; "Yes" or "true" both give false.
            company.setAutoAdd(false);
            if(value.equals("yes")) {
                company.setAutoAdd(true);
            }
        }

        // background
        valueObj = info.get("background");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String value = (String) valueObj;
            company.setBackground(value);
        }

        return company;
    }

    /**
     * Returns null unless both id and card-number are strings; a map holding only id "7" yields
     * null.
     */
    public MembershipCard parseCardInfo(StringMap<?> info) {

        MembershipCard card = null;

        // id
        Object valueObj = info.get("id");
        if (valueObj != null && valueObj.getClass() == String.class) {
            String id = (String) valueObj;


            // card-number
            valueObj = info.get("card-number");
            if (valueObj != null && valueObj.getClass() == String.class) {
                String cardNumber = (String) valueObj;

                card = new MembershipCard();
                card.setId(id);
                card.setMembershipNumber(cardNumber);
            }
        }

        return card;
    }

    /**
     * Always returns an object; its card and company are set together or not at all, while the
     * token is set independently.
     */
    public MemberResultInfo parseMemberResultInfo(StringMap<?> info) {

        MemberResultInfo memberResultInfo = new MemberResultInfo();

        // accessToken
        String value = (String) info.get("accessToken");
        if (value != null && value.getClass() == String.class) {
            memberResultInfo.setAccessToken(value);
        }

        // result
        StringMap<?> rawResult = null;

        // "premium" takes precedence; "result" is read only when premium is absent or null.
        Object objResult = info.get("premium");
        if(objResult == null) {
            objResult = info.get("result");
        }

        // Requires exactly a StringMap, and an empty map is skipped, leaving card and company
        // unset.
        if (objResult != null && objResult.getClass() == StringMap.class) {
            rawResult = (StringMap<?>) objResult;
            if(rawResult.size() > 0) {

                // premium company info
                MembershipCard.Company company = AppURLRequestParser.INSTANCE.parseCompanyInfo(rawResult);
                if (company != null) {

                    // card
                    StringMap<?> cardInfo = null;
                    StringMap<?> jumperInfo = null;

                    // Card and jumper are read from the top-level map, beside premium or result,
                    // not from inside the company map.
                    Object cardInfoObj = info.get("card");
                    Object jumperInfoObj = info.get("jumper");

                    if (cardInfoObj != null && cardInfoObj.getClass() == StringMap.class) {
                        cardInfo = (StringMap<?>) cardInfoObj;
                        // The jumper map is null when the key is absent; parseJumperInfo then
                        // leaves the new Jumper empty.
                        jumperInfo = (StringMap<?>) jumperInfoObj;
                        if(cardInfo.size() > 0) {

                            MembershipCard card =  AppURLRequestParser.INSTANCE.parseCardInfo(cardInfo);
                            Jumper jumper = new Jumper();
                            AppURLRequestParser.INSTANCE.parseJumperInfo(jumperInfo, jumper);
                            // If the card fails to parse, neither card nor company is stored even
                            // though the company parsed, so the caller sees only the token.
                            if (card != null) {
                                card.setJumper(jumper);

                                memberResultInfo.setCard(card);
                                memberResultInfo.setCompany(company);
                            }
                        }

                    }
                }
            }
        }

        return memberResultInfo;
    }

    /**
     * Fills the given jumper in place; a null or empty map or a null jumper makes this a no-op.
     */
    public void parseJumperInfo(StringMap<?> info, Jumper jumper) {

        // id
        if (info != null && info.size() != 0 && jumper != null) {
            String valueObj;
            // "id" wins over "jumperId"; with neither key present the jumper's id is left as it
            // was.
            if(info.containsKey("id")){
                valueObj = (String) info.get("id");
                jumper.setId(valueObj);
            }else if(info.containsKey("jumperId")){
                valueObj = (String) info.get("jumperId");
                jumper.setId(valueObj);
            }

            // These fields are set even when their keys are absent, which overwrites any earlier
            // value with null.
            valueObj = (String) info.get("userName");
            jumper.setUserName(valueObj);

            valueObj = (String) info.get("firstName");
            jumper.setFirstName(valueObj);

            valueObj=(String)info.get("middleName");
            jumper.setMiddleName(valueObj);

            valueObj = (String) info.get("lastName");
            jumper.setLastName(valueObj);

            valueObj = (String) info.get("email");
            jumper.setEmail(valueObj);

            // String.format writes the word null for a missing part, so first name "Ann" with no
            // last name gives "Ann null".
            jumper.setFullName(String.format("%s %s", jumper.getFirstName(), jumper.getLastName()));


            //avatar
            if(info.containsKey("avatar")){
                valueObj = (String) info.get("avatar");
                jumper.setAvatar(valueObj);
            }

            // This runs after the top-level avatar, so images.avatar.link wins when both are
            // present and is a string.
            if(info.containsKey("images")){
                StringMap<?> images = (StringMap<?>) info.get("images");
                if(images.containsKey("avatar")) {
                    StringMap<?> avatarInfo = (StringMap<?>) images.get("avatar");
                    if(avatarInfo.containsKey("link")) {
                        Object valueJObj = avatarInfo.get("link");
                        if (valueJObj != null && valueJObj.getClass() == String.class) {
                            jumper.setAvatar((String) valueJObj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always returns a fresh Group, left empty unless premium.jumpsite is a non-empty list.
     */
    public Group parseDefaultGroupInfo(StringMap<?> info, Group group) {

        Group defaultGroup = new Group();
        if(info!=null && info.containsKey("premium")) {
            StringMap<?> premiumInfo = (StringMap<?>) info.get("premium");

            if (premiumInfo.containsKey("jumpsite")) {
                Object defaultJumpsiteObj = premiumInfo.get("jumpsite");

                if (defaultJumpsiteObj.getClass() == ArrayList.class) {
                    ArrayList<?> defaultJumpsiteArray = (ArrayList<?>) defaultJumpsiteObj;

                    if (defaultJumpsiteArray.size() > 0) {
                        // Only the first jumpsite entry is parsed; any further entries are
                        // ignored.
                        StringMap<?> defaultJumpsiteInfo = (StringMap<?>) defaultJumpsiteArray.get(0);
                        URLRequestParser.sharedInstance.parseGroupInfo(defaultJumpsiteInfo, defaultGroup);
                    }
                }
            }
        }
        return defaultGroup;
    }

}
