/* Stand-in for the Midas billing SDK's game-currency request (com.tencent.midas.api.request.APMidasGameRequest). */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
