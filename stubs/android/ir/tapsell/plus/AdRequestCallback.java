// Stand-in for the Tapsell Plus ad SDK (an ad service, not rebuilt here): what the app
// overrides when an ad request is answered.
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public class AdRequestCallback {

    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void error(String message) {
    }
}
