/*
 * Serializable profile data for a user account: personal details, location fields, a short bio, a
 * favourite walk spot and the user's dogs.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import pl.torderix.rest.enums.Gender;

public class Account implements Serializable {

    public Long id;
    public String login;
    public String email;
    public Gender gender;
    public Date birthday;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String district;
    public String city;
    public String province;
    public String country;
    public String imageUrl;
    public String about;
    public String favouriteWalkSpot;
    /**
     * Each entry holds one dog's breed, gender, birth year, vet and food.
     */
    public List<Dog> dogs;
}
