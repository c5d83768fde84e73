-- Entrusted loans whose lender is a financial institution outside the group (forgid 0) or in it, on initial bills and a contract
insert into t_bd_finorginfo (fid, forgid) values (31, 0), (32, 503);
insert into t_cfm_initbill (fid) values (111), (112);
insert into t_cfm_initbill_e (fid, floantype, fcreditortype, fcreditorid, fdatasource) values
    (111, 'entrust', 'finorg', 31, 'cfm'), (112, 'entrust', 'finorg', 32, 'cfm');
insert into t_cfm_loancontractbill (fid) values (211);
insert into t_cfm_loancontractbill_e (fid, floantype, fcreditortype, fdebtortype, fcreditorid, fdebtorid, fdatasource) values
    (211, 'entrust', 'finorg', '', 31, 0, 'cfm');
