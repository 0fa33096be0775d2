/*
 * Supplies the factory a GoogleApiClient calls when building a client for an Api, returning an
 * ApiClientImpl that receives the context, looper, settings and both connection listeners while
 * the options object is ignored.
 */
package app.gms.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import app.gms.internal.ApiClientImpl;

final class GmsClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // The options argument is not passed on, so whatever options the Api was registered with never
    // reach ApiClientImpl.
    return new ApiClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
  }

}
