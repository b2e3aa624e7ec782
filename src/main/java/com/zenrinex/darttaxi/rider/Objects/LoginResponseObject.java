/*
 * Holds what a login response returns: the user id, a message, a type, first and last name, email
 * address, profile picture address and balance, all as strings filled through setters.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class LoginResponseObject {

    /**
     * The id is kept as text; a caller that needs a number must parse it.
     */
    private String userId;
    private String msg;
    private String type;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String profilePic;
    /**
     * The balance is a string too, so it reaches callers unformatted, exactly as set.
     */
    private String balance;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getBalance() {
        return balance;
    }
}
