// Stand-in for the Fuse SDK, an ad service that can't be had here: every callback of a
// session's listener.
package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;

public interface FuseSDKListener
{
	void gameConfigurationReceived();

	void sessionStartReceived();

	void sessionLoginError(FuseError error);

	void accountLoginComplete(int type, String accountId);

	void accountLoginError(String accountId, FuseError error);

	void adWillClose();

	void adFailedToDisplay();

	void adAvailabilityResponse(boolean isAvailable, int error);

	void notificationAction(String action);

	void notificationWillClose();

	void adDidShow(int impressionId, int contentType);

	void friendAdded(String friendId, FuseError error);

	void friendRemoved(String friendId, FuseError error);

	void friendAccepted(String friendId, FuseError error);

	void friendRejected(String friendId, FuseError error);

	void friendsMigrated(String fuseId, FuseError error);

	void friendsListUpdated(ArrayList<Player> friends);

	void friendsListError(FuseError error);

	void purchaseVerification(int verified, String transactionId, String originalTransactionId);

	void IAPOfferAcceptedWithObject(IAPOfferInfo offerInfo);

	void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offerInfo);

	void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo);

	void timeUpdated(Date serverTime);

	void didRecieveGCMRegistrationToken(String token);
}
