// Stand-in for the action entry of the SMS card holder SmsEntry (an outside SDK's JSON holder moved into
// this package); no code reads an action's fields, so it has none.
package com.meizu.flyme.policy.sdk;

public class SmsAction {
}
