// Stand-in for the chat SDK's Pointcut (com.alibaba.mobileim.aop.Pointcut): what an advice class is made for.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
