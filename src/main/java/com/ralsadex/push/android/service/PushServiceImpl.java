/*
 * Binder-side service object that passes each incoming forwardOne or forwardTwo call, with its
 * arguments in the same order, to the owning PushService.
 */
package com.ralsadex.push.android.service;

final class PushServiceImpl extends TclPushStub {

    @Override
    public final void forwardOne(String userId, String packet, String offset) {
        service.forwardOne(userId, packet, offset);
    }

    @Override
    public final void forwardTwo(String userId, String offset, String packet) {
        service.forwardTwo(userId, offset, packet);
    }

    PushServiceImpl(PushService pushservice) {
        service = pushservice;
    }

    final PushService service;
}
