/*
 * Maps a short service name to a class name and returns the TypesContainer singleton for that
 * class. Only the two names put in the static block resolve, and any other name throws. The Class
 * overload looks up by the class's simple name, so classes that share a simple name get the same
 * instance.
 */
package kd.bos.workflow.task.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    private static Map<String,String> serviceMap=new HashMap<String, String>();

    static {
        serviceMap.put("TaskModelJobHelper","kd.bos.workflow.task.job.TaskModelJobHelper");
        serviceMap.put("BizTaskListenerExecuteHelper","kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper");

    }

    public static <T> T getService ( Class<T> clazz ) {

        return (T)ServiceFactory.getService(clazz.getSimpleName());
    }


    public static Object getService( String serviceName){

        String className = serviceMap.get(serviceName);
        if (className==null){
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。","ServiceFactory_0","bos-wf-task",new Object[0]), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
