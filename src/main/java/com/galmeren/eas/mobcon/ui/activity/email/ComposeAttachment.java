/*
 * Holds one attachment for the compose screen: its bytes, display name, size, MIME type and URI,
 * together with the owning ComposeEmail.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.net.Uri;

import java.io.Serializable;

public final class ComposeAttachment implements Serializable { 
    public byte content[];
    public String displayName;
    public long size;
    public String mimeType;
    public Uri uri;
	final ComposeEmail composeEmail;

    public ComposeAttachment(ComposeEmail composeemail) { composeEmail = composeemail;
    }

  
}
