/*
 * Serializable search criteria: nick, email, user and dog gender and age, breed, city and country.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

import pl.torderix.rest.enums.Gender;

public class UserSearch implements Serializable {

    public String nick;
    public String email;
    public Gender userGender;
    public Integer userAge;
    public Integer dogAge;
    public Gender dogGender;
    public String breed;
    public String city;
    public String country;
}
