/*
 * Decodes a VIN by downloading an HTML page at a decrypted URL prefix plus the VIN and reading
 * brand and model from the third and fourth h3/strong cells. decodeVin starts with a direct
 * request; a parse failure, too few matches or missing text calls retryFetch, which runs
 * fetchVehicle again through the default proxy with one attempt fewer. Checked exceptions leave
 * through sneakyThrow unchecked.
 */
package app.vin;

import app.proxy.HttpGetter;
import app.proxy.ProxyEndpoint;
import app.crypto.aes.AesUtils;

import com.talrinor.auto.plate.number.model.Vehicle;
import com.talrinor.auto.plate.number.model.VehicleNotFound;

import kotlin.text.StringsKt;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.HtmlCleanerException;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

import java.net.ConnectException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class VinWebDecoder implements VinLookup {

  public final HttpGetter httpGetter;
  /**
   * Decrypted once in the constructor; a decryption failure is rethrown unchecked, so the decoder
   * cannot be built without it.
   */
  public final String urlPrefix;

  public VinWebDecoder(AesUtils aesUtils, HttpGetter httpGetter) {
    this.httpGetter = httpGetter;
    try {
      this.urlPrefix =
          aesUtils.decrypt("BE96D2F3DCE926833120C0D57DDA496DFC01BF6CE8F115C51954FE57DFC15842F10C2754C3E1E79C3642FE9099CEDC69");
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public Vehicle decodeVin(String vin, String countryCode) {
    // Three retries after the first direct request: four failed parses give one direct fetch,
    // three proxied ones, then VehicleNotFound.
    return this.fetchVehicle(StringsKt.trim(vin).toString(), countryCode, 3, false);
  }

  public final Vehicle fetchVehicle(String vin, String country, int retries, boolean useProxy) {
    try {
      String htmlResult =
          this.httpGetter.get(
              this.urlPrefix + vin,
              new HttpGetter.HttpRequest(null, useProxy ? ProxyEndpoint.Defaults.get() : null, null, null, 0, 29));
      // A null response ends in ConnectException, which the outer catch rethrows without retry, as
      // it does for errors from the HTTP call itself.
      if (htmlResult == null) {
        throw new ConnectException();
      } else {
        String model = null;
        TagNode node = new HtmlCleaner().clean(htmlResult);

        Vehicle vehicle;
        try {
          Object[] list = node.evaluateXPath("//table/tbody/tr/td/h3/strong");
          if (list.length <= 3) {
            throw new VehicleNotFound();
          }

          // The third and fourth matches hold the brand and the model as text content.
          Object brandItem = list[2];
          TagNode brandTag = brandItem instanceof TagNode ? (TagNode) brandItem : null;
          List<? extends BaseToken> brandChildren;
          BaseToken brandToken;
          // Only a first child that is a text ContentNode yields a brand; an element child leaves
          // brand null and leads to VehicleNotFound.
          if (brandTag != null && (brandChildren = brandTag.getAllChildren()) != null) {
            brandToken = brandChildren.get(0);
          } else {
            brandToken = null;
          }

          ContentNode brandNode = brandToken instanceof ContentNode ? (ContentNode) brandToken : null;
          String brand;
          if (brandNode != null) {
            brand = brandNode.getContent();
            if (brand != null) {
              brand = StringsKt.trim(brand).toString();
            } else {
              brand = null;
            }
          } else {
            brand = null;
          }

          Object modelItem = list[3];
          TagNode modelTag = modelItem instanceof TagNode ? (TagNode) modelItem : null;
          List<? extends BaseToken> modelChildren;
          BaseToken modelToken;
          if (modelTag != null && (modelChildren = modelTag.getAllChildren()) != null) {
            modelToken = modelChildren.get(0);
          } else {
            modelToken = null;
          }

          ContentNode modelNode = modelToken instanceof ContentNode ? (ContentNode) modelToken : null;
          if (modelNode != null) {
            String content = modelNode.getContent();
            if (content != null) {
              model = StringsKt.trim(content).toString();
            }
          }

          // A whitespace-only brand or model trims to an empty string and still passes this check.
          if (brand == null || model == null) {
            throw new VehicleNotFound();
          }

          // A missing bundle or key throws MissingResourceException, which the inner catch does
          // not handle, so it escapes without retry.
          String warning = ResourceBundle.getBundle("misc").getString("vin_decoder_warning");

          // The first argument joins brand and model with one space, e.g. "ABC" and "X1" give "ABC
          // X1"; the current time is passed as a Date.
          vehicle =
              new Vehicle(
                  (brand + ' ') + model, null, null, vin, null, null, null, null, null, null, null, null,
                  null,
                  null, null, null, null, null, null, country, new Date(), null, null,
                  warning, null, null, null, null,
                  null, null, null, null, null, null);
        } catch (HtmlCleanerException | XPatherException | VehicleNotFound e) {
          // Parse failures, a short match list and a missing brand or model go to a retry through
          // the proxy, which uses one of the remaining attempts.
          vehicle = this.retryFetch(vin, country, retries);
        }

        return vehicle;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final Vehicle retryFetch(String vin, String country, int retries) throws VehicleNotFound {
    // Zero or fewer remaining attempts ends with VehicleNotFound; each other call goes through the
    // default proxy.
    if (retries <= 0) {
      throw new VehicleNotFound();
    }
    return this.fetchVehicle(vin, country, retries - 1, true);
  }

  // Rethrows checked exceptions such as ConnectException without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is rethrown unchanged; the return type
    // only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
