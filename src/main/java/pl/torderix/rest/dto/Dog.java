/*
 * Serializable description of one dog: breed, gender, birth year, vet and food.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

import pl.torderix.rest.enums.Gender;

public class Dog implements Serializable {

    public String breed;
    public Gender gender;
    public Integer birthYear;
    public String vet;
    public String food;
}
