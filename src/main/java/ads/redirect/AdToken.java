/*
 * Carries an ad token string and a width and height across Android process or component boundaries
 * as a Parcelable.
 */
package ads.redirect;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdToken implements Parcelable {
  public String token;
  public int width;
  public int height;

  public AdToken(Parcel in) {
    // Reads in exactly the order writeToParcel writes (string, width, height), so the two methods
    // must change together.
    this.token = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
  }

  /**
   * Width and height stay 0 when an object is built this way.
   */
  public AdToken(String token) {
      this.token = token;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.token);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android uses CREATOR to rebuild instances, each one through the Parcel constructor.
   */
  public static final Creator<AdToken> CREATOR = new Creator() {
    @Override
    public AdToken createFromParcel(Parcel in) {
      return new AdToken(in);
    }

    @Override
    public AdToken[] newArray(int size) {
      return new AdToken[size];
    }
  };
}
