// The leaderboard's Parse server: parse-server on PostgreSQL, with files kept on the local disk.
// Every setting comes from the environment, with defaults for a server on this machine.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = process.env.PARSE_PORT || 1337;
const mountPath = '/parse';

ParseServer.startApp({
  appId: process.env.PARSE_APP_ID || 'rushrally3',
  clientKey: process.env.PARSE_CLIENT_KEY || 'rushrally3-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'rushrally3-master',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:5432/leaderboard',
  serverURL: `http://127.0.0.1:${port}${mountPath}`,
  port,
  host: '127.0.0.1',
  mountPath,
  // The game creates its leaderboard tables on first write.
  allowClientClassCreation: true,
  fileUpload: { enableForPublic: true },
  filesAdapter: new FSFilesAdapter(),
}).then(() => console.log(`parse-server listening on port ${port}`));
