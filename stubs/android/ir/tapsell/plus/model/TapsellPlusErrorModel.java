// Stand-in for the Tapsell Plus ad SDK (an ad service, not rebuilt here).
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
