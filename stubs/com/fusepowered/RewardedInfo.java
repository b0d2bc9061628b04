// Stand-in for the Fuse SDK, an ad service that can't be had here.
package com.fusepowered;

public class RewardedInfo
{
}
