/*
 * Spring Boot entry point: main passes this class and the command-line arguments to
 * SpringApplication.run, which builds and starts the application context.
 */
package com.dortavel.ipcbutlercommon;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 工控机管家启动类
 */
@SpringBootApplication
public class IpcButlerCommonApplication {

    public static void main(String[] args) {
        SpringApplication.run(IpcButlerCommonApplication.class, args);
    }
}
