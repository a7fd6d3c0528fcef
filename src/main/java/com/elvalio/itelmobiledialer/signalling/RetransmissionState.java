package com.elvalio.itelmobiledialer.signalling;

/** The in-call request RetransmissionThread resends; a BYE (DISCONNECT) is resent faster and may go unanswered. */
public enum RetransmissionState {
    DISCONNECT,
    /** The call's INVITE: unanswered after the resends, the call is over. */
    INVITE
}
