/*
 * Stores one user's authentication state as a plugin entity of type USER_AUTH_CONFIGURATION: a
 * user key, display name, request and access tokens, a secret, a member id and a verification
 * token. getKey returns the user key, so this entity is keyed per user. equals and hashCode
 * combine the superclass result with all seven fields, and canEqual keeps equality symmetric with
 * subclasses. Jackson skips the tag, enabled and key properties.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PluginEntity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties({"tag", "enabled", "key"})
@EntityType("USER_AUTH_CONFIGURATION")
public class UserAuthConfiguration extends AbstractPluginEntity implements PluginEntity {
    private String userKey;
    private String userDisplayName;
    private String requestToken;
    private String accessToken;
    private String secret;
    private String microsoftMemberId;
    private String teamsVerificationToken;

    // Two configurations with the same user key share an entity key even when their tokens differ.
    @Override
    public String getKey() {
        return this.userKey;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public String getUserDisplayName() {
        return this.userDisplayName;
    }

    public String getRequestToken() {
        return this.requestToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getSecret() {
        return this.secret;
    }

    public String getMicrosoftMemberId() {
        return this.microsoftMemberId;
    }

    public String getTeamsVerificationToken() {
        return this.teamsVerificationToken;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setMicrosoftMemberId(String microsoftMemberId) {
        this.microsoftMemberId = microsoftMemberId;
    }

    public void setTeamsVerificationToken(String teamsVerificationToken) {
        this.teamsVerificationToken = teamsVerificationToken;
    }

    // Checks identity and type, then requires other.canEqual(this), so a subclass that narrows
    // canEqual is unequal to this class in both directions. super.equals must also agree before
    // the seven fields are compared. Two null fields count as equal, while a null and a non-null
    // field do not.
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserAuthConfiguration)) return false;
        UserAuthConfiguration other = (UserAuthConfiguration) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;

        if (this.getUserKey() == null ? other.getUserKey() != null : !this.getUserKey().equals(other.getUserKey()))
            return false;

        if (this.getUserDisplayName() == null ? other.getUserDisplayName() != null : !this.getUserDisplayName().equals(other.getUserDisplayName()))
            return false;

        if (this.getRequestToken() == null ? other.getRequestToken() != null : !this.getRequestToken().equals(other.getRequestToken()))
            return false;

        if (this.getAccessToken() == null ? other.getAccessToken() != null : !this.getAccessToken().equals(other.getAccessToken()))
            return false;

        if (this.getSecret() == null ? other.getSecret() != null : !this.getSecret().equals(other.getSecret()))
            return false;

        if (this.getMicrosoftMemberId() == null ? other.getMicrosoftMemberId() != null : !this.getMicrosoftMemberId().equals(other.getMicrosoftMemberId()))
            return false;

        if (this.getTeamsVerificationToken() == null ? other.getTeamsVerificationToken() != null : !this.getTeamsVerificationToken().equals(other.getTeamsVerificationToken()))
            return false;
        return true;
    }

    // A subclass that adds fields overrides this to accept only its own type; equals calls it on
    // the other object.
    protected boolean canEqual(Object other) {
        return other instanceof UserAuthConfiguration;
    }

    // Starts from super.hashCode and folds in the fields in the same order as equals, so equal
    // objects hash alike. Each step multiplies by 59 and adds the field's hash, or 43 for null.
    // Example: with super hash h and only userKey set, whose hash is k, the result is (h*59+k)
    // followed by six more steps of *59+43. int overflow simply wraps around.
    public int hashCode() {
        int PRIME = 59;

        int result = super.hashCode();
        result = result * PRIME + (this.getUserKey() == null ? 43 : this.getUserKey().hashCode());

        result = result * PRIME + (this.getUserDisplayName() == null ? 43 : this.getUserDisplayName().hashCode());

        result = result * PRIME + (this.getRequestToken() == null ? 43 : this.getRequestToken().hashCode());

        result = result * PRIME + (this.getAccessToken() == null ? 43 : this.getAccessToken().hashCode());

        result = result * PRIME + (this.getSecret() == null ? 43 : this.getSecret().hashCode());

        result = result * PRIME + (this.getMicrosoftMemberId() == null ? 43 : this.getMicrosoftMemberId().hashCode());

        result = result * PRIME + (this.getTeamsVerificationToken() == null ? 43 : this.getTeamsVerificationToken().hashCode());
        return result;
    }

    // Lists the seven fields through their getters; the superclass state is not included.
    public String toString() {
        return "UserAuthConfiguration(userKey=" + this.getUserKey() + ", userDisplayName=" + this.getUserDisplayName() + ", requestToken=" + this.getRequestToken() + ", accessToken=" + this.getAccessToken() + ", secret=" + this.getSecret() + ", microsoftMemberId=" + this.getMicrosoftMemberId() + ", teamsVerificationToken=" + this.getTeamsVerificationToken() + ")";
    }
}
