// Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review), served only as an AAR:
// the go-ahead for one review flow of this package.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final String mPackageName;

    ReviewInfo(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{packageName=" + mPackageName + "}";
    }
}
