// Stand-in for the host platform's class kd.bos.service.ITimeService.
package kd.bos.service;

public interface ITimeService {
}
