package app.vin;

import app.proxy.HttpGetter;
import app.proxy.ProxyEndpoint;
import app.autoplate.core.data.source.repository.crypto.AesUtils;

import b.a.b.b.a.q;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.auto.plate.number.model.VehicleNotFound;

import f.i.p;

import j.b.D;
import j.b.I;
import j.b.b_2;
import j.b.k_2;
import j.b.s;
import j.b.t;

import java.net.ConnectException;
import java.util.List;

/**
 * Decodes a VIN by fetching a web page and reading the brand and model out of its HTML.
 */
public class VinWebDecoder implements VinLookup {

  public final HttpGetter httpGetter;
  public final String aesKey;

  public VinWebDecoder(AesUtils aesUtils, HttpGetter httpGetter) {
    this.httpGetter = httpGetter;
    String defaultTestValue =
        aesUtils.decrypt("BE96D2F3DCE926833120C0D57DDA496DFC01BF6CE8F115C51954FE57DFC15842F10C2754C3E1E79C3642FE9099CEDC69");
    this.aesKey = defaultTestValue;
  }

  public Vehicle decodeVin(String vin, String countryCode) {
    // The VIN is trimmed first; up to 3 further attempts follow a failed parse, starting without a
    // proxy.
    return this.fetchVehicle(p.c(vin).toString(), countryCode, 3, false);
  }

  public final Vehicle fetchVehicle(String vin, String country, int retries, boolean useProxy) {
    try {
      String htmlResult =
          this.httpGetter.get(
              d.b.a.a.a_2.a(this.aesKey, vin),
              new HttpGetter.Options(null, useProxy ? ProxyEndpoint.Defaults.get() : null, null, null, 0, 29));
      // A null body is turned into a ConnectException, which escapes without any retry.
      if (htmlResult == null) {
        throw new ConnectException();
      } else {
        String model = null;
        D node = new s().a(htmlResult);

        Vehicle vehicle;
        try {
          Object[] list = node.a("//table/tbody/tr/td/h3/strong");
          // At least four matches are needed because indexes 2 and 3 are read below.
          if (list.length <= 3) {
            throw new VehicleNotFound();
          }

          // The third and fourth matches hold the brand and the model as text content.
          Object brandItem = list[2];
          D brandTag = brandItem instanceof D ? (D) brandItem : null;
          List<b_2> brandChildren;
          b_2 brandToken;
          if (brandTag != null && (brandChildren = brandTag.d_4) != null) {
            brandToken = brandChildren.get(0);
          } else {
            brandToken = null;
          }

          k_2 brandNode = brandToken instanceof k_2 ? (k_2) brandToken : null;
          String brand;
          if (brandNode != null) {
            brand = brandNode.a();
            if (brand != null) {
              brand = p.c(brand).toString();
            } else {
              brand = null;
            }
          } else {
            brand = null;
          }

          Object modelItem = list[3];
          D modelTag = modelItem instanceof D ? (D) modelItem : null;
          List<b_2> modelChildren;
          b_2 modelToken;
          if (modelTag != null && (modelChildren = modelTag.d_4) != null) {
            modelToken = modelChildren.get(0);
          } else {
            modelToken = null;
          }

          k_2 modelNode = modelToken instanceof k_2 ? (k_2) modelToken : null;
          if (modelNode != null) {
            String content = modelNode.a();
            if (content != null) {
              model = p.c(content).toString();
            }
          }

          String warning = q.c("misc", "vin_decoder_warning");

          // -8912906 and 3 are the default-argument masks of the Kotlin constructor.
          vehicle =
              new Vehicle(
                  (brand + ' ') + model, null, null, vin, null, null, null, null, null, null, null, null,
                  null,
                  null, null, null, null, null, null, country, null, null, null,
                  warning, null, null, null, null,
                  null, null, null, null, null, null, -8912906, 3, null);
        } catch (t | I | VehicleNotFound e) {
          // Parse failures and a short match list go to a retry through the proxy, which uses one
          // of the remaining attempts.
          vehicle = this.retryFetch(vin, country, retries);
        }

        return vehicle;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final Vehicle retryFetch(String vin, String country, int retries) throws VehicleNotFound {
    // After retries reach zero the lookup gives up with VehicleNotFound; with 3 retries there are
    // at most 4 fetches in total.
    if (retries <= 0) {
      throw new VehicleNotFound();
    }
    return this.fetchVehicle(vin, country, retries - 1, true);
  }

  // Rethrows checked exceptions such as ConnectException without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
