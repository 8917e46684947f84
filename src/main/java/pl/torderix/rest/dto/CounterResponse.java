/*
 * Response that carries a single numeric count from the server.
 */
package pl.torderix.rest.dto;

public class CounterResponse {

    public Long count;
}
