/*
 * Keeps one process-wide greenrobot EventBus behind static methods and creates it lazily on the
 * first register call. Unregister and both post methods act only once that instance exists, so
 * posts made before any register are dropped, and a null MessageEvent is ignored.
 */
package com.teldalia.zeround.evenbus;

import de.greenrobot.event.EventBus;

public class EventBusManager
{
	private EventBus m_EventBuss;
	
	private static EventBusManager   m_MessageEventBus;
	
	private EventBusManager()
	{
		if (m_EventBuss == null)
			m_EventBuss = new EventBus();
	}
	
	public static void register(Object object)
    {
        if (m_MessageEventBus == null)
            m_MessageEventBus = new EventBusManager();
        
        m_MessageEventBus.m_EventBuss.register(object);
    }

	public static void unregister(Object object)
    {
        if (m_MessageEventBus != null)
            m_MessageEventBus.m_EventBuss.unregister(object);
    }
	
	public static void postMsgEvent(int nMSgId)
    {
        if (m_MessageEventBus != null)
            m_MessageEventBus.m_EventBuss.post(new MessageEvent(nMSgId));
    }
	
	public static void postMsgEvent(MessageEvent msgEvent)
    {
        if (m_MessageEventBus != null && msgEvent!=null)
            m_MessageEventBus.m_EventBuss.post(msgEvent);
    }
}
