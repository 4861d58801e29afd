/*
 * Login reply type that adds nothing to ZrBaseResponse.
 */
package com.teldalia.zeround.client.json;

public class ZrLoginResponse extends ZrBaseResponse{

}
