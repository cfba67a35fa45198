// Stand-in for the umeng social SDK's SnsPlatform: the share-board entry that was tapped.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
