// Stand-in for the host platform's class kd.bos.service.IUserService.
package kd.bos.service;

public interface IUserService {
}
