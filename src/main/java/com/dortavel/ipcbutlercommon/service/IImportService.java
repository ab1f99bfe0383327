/*
 * Operations for importing authorization data from an uploaded file, sending registration data,
 * initializing from a data string and sending attribute specifications.
 */
package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.common.result.Result;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import org.springframework.web.multipart.MultipartFile;

public interface IImportService {

 
 /**
  * importAuthorizationData
  * @param file file
  * @return Result
  * @throws Exception Exception
  */
 Result importAuthorizationData(MultipartFile file) throws Exception;

 /**
  * 发送给云端注册数据
  */
 Boolean sendRegister(FacilityRegisterInfo facilityRegisterInfo);

 /**
  * initData takes raw string data and returns nothing.
  */
 void initData(String data);

 void sendAttributesSpecifications();
}
