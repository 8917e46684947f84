/*
 * Response wrapper that carries a single free-text info string.
 */
package pl.torderix.rest.dto;

public class InfoDog {

    public String info;
}
