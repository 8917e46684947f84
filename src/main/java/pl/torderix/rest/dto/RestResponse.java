/*
 * Concrete server response with status, message and localization key.
 */
package pl.torderix.rest.dto;

public class RestResponse extends LocalizedRestReponse {

}
