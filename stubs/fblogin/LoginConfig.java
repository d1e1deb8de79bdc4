// Stand-in for the Facebook SDK's LoginClient.Request (Facebook sign-in is not rebuilt here): the
// login request handed to FacebookActivity.
package fblogin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LoginConfig implements Parcelable {
    public final int loginBehavior;
    public final Set permissions;
    public final int defaultAudience;
    public final String authId;
    public final String nonce;
    public boolean isReauthorize;
    public String authType;
    public boolean isAuthRetry;
    public boolean isFamilyLogin;
    public boolean isFromSDK;
    /** 0 = no target app; 1 = facebook, 2 = instagram. */
    public int targetAppCode;

    /**
     * Behavior and audience are plain ints in this stub, unlike the Facebook SDK, where
     * LoginClient.Request takes LoginBehavior and DefaultAudience enums and also carries the
     * application id.
     */
    public LoginConfig(int loginBehavior, Set permissions, int defaultAudience, String authId, String nonce) {
        this.loginBehavior = loginBehavior;
        this.permissions = permissions;
        this.defaultAudience = defaultAudience;
        this.authId = authId;
        this.nonce = nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginBehavior);
        dest.writeStringList(new ArrayList<String>(permissions));
        dest.writeInt(defaultAudience);
        dest.writeString(authId);
        dest.writeString(nonce);
        dest.writeInt(isReauthorize ? 1 : 0);
        dest.writeString(authType);
        dest.writeInt(isAuthRetry ? 1 : 0);
        dest.writeInt(isFamilyLogin ? 1 : 0);
        dest.writeInt(isFromSDK ? 1 : 0);
        dest.writeInt(targetAppCode);
    }

    public static final Creator<LoginConfig> CREATOR = new Creator<LoginConfig>() {
        @Override
        public LoginConfig createFromParcel(Parcel in) {
            int behavior = in.readInt();
            ArrayList<String> list = new ArrayList<>();
            in.readStringList(list);
            LoginConfig config = new LoginConfig(behavior, new HashSet(list), in.readInt(), in.readString(), in.readString());
            config.isReauthorize = in.readInt() != 0;
            config.authType = in.readString();
            config.isAuthRetry = in.readInt() != 0;
            config.isFamilyLogin = in.readInt() != 0;
            config.isFromSDK = in.readInt() != 0;
            config.targetAppCode = in.readInt();
            return config;
        }

        @Override
        public LoginConfig[] newArray(int size) {
            return new LoginConfig[size];
        }
    };
}
