// Stand-in for the chat SDK's Contact (com.alibaba.mobileim.lib.model.contact.Contact).
package com.alibaba.mobileim.lib.model.contact;

public class Contact {
}
