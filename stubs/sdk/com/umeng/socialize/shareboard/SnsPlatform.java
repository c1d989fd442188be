// Stand-in for Umeng share's board item, handed to the board listener.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
